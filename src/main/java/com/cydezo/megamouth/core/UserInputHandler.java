/*
 * Forwards Swing input to a state machine context. Each key press, release and typed event is
 * wrapped in the cyclone KeyEvent and sent. Closing the window shuts down the test station, then
 * sends an exit request.
 */
package com.cydezo.megamouth.core;

import com.cydezo.cyclone.events.ApplicationControlEvent;
import com.cydezo.cyclone.fsm.FsmContextInterface;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class UserInputHandler extends WindowAdapter implements KeyListener
{
    private final FsmContextInterface processor_;

    public UserInputHandler(FsmContextInterface processor)
    {
        processor_ = processor;
    }

    /**
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent e)
    {
        // All three key callbacks send the same wrapper type, so the receiver must tell press,
        // release and typed apart from the wrapped AWT event.
        processor_.sendEvent(new com.cydezo.cyclone.events.KeyEvent(e));
    }

    /**
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent e)
    {
        processor_.sendEvent(new com.cydezo.cyclone.events.KeyEvent(e));
    }

    /**
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public void keyTyped(KeyEvent e)
    {
        processor_.sendEvent(new com.cydezo.cyclone.events.KeyEvent(e));
    }

    /**
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    @Override
    public void windowClosed(WindowEvent e)
    {
        // The test station is closed before the EXIT request is sent; the context itself is passed
        // as the event's source.
        MegamouthTestStation.close();
        ApplicationControlEvent ev = new ApplicationControlEvent(ApplicationControlEvent.RequestType.EXIT,
        														 ApplicationControlEvent.RequestCause.NORMAL,
        														 processor_);
        processor_.sendEvent(ev);
    }
}
