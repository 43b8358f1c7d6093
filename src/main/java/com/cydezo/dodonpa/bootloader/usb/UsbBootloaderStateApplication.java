/*
 * State for a device running its application rather than the bootloader: entering reports
 * APPLICATION_READY, RESET asks the parent to send a reset-to-bootloader event and moves to
 * NotConnected, and a bootloader connection moves straight to Idle. Every other event is ignored.
 */
package com.cydezo.dodonpa.bootloader.usb;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.genericOut.ResetToBootloaderEvent;

public class UsbBootloaderStateApplication implements UsbBootloaderState
{
    /**
     * Null until enter runs, so handleEvent depends on enter having been called first.
     */
    private UsbBootloaderToken tok_ = null;

    @Override
    public void enter(UsbBootloaderToken tok) throws UsbBootloaderException
    {
        tok_ = tok;
        tok_.getParent().sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.APPLICATION_READY));
    }

    @Override
    public void exit(UsbBootloaderToken tok) throws UsbBootloaderException
    {
        return;
    }

    @Override
    public void handleEvent(UsbBootloaderState.EVENT ev) throws UsbBootloaderException
    {
        if (ev == UsbBootloaderState.EVENT.RESET)
        {
            Event resetEvent = new ResetToBootloaderEvent(tok_.getParent().getDest());

            tok_.getParent().sendEvent(resetEvent);
            // The reset event is sent before the transition, so the request is already out when
            // NotConnected takes over.
            tok_.getParent().transition(this, new UsbBootloaderStateNotConnected(), null);
        }
        else if (ev == UsbBootloaderState.EVENT.BOOTLOADER_CONNECTED)
        {
            tok_.getParent().transition(this, new UsbBootloaderStateIdle(), null);
        }
    }

    @Override
    public String getName() { return "Application"; }
}
