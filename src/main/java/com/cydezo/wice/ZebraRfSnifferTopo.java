/*
 * Opens a test window filled with horizontal colour bands from a 64-colour jet map, and shifts the
 * bands by one colour on each property change. Received debug messages produce an info log entry.
 * link creates the frame and a fixed-size panel, propertyChange advances the shared colour offset
 * atNum_ and repaints, and unlink disposes the frame. Closing the window pushes an "__enable__"
 * change of "false" while linked.
 */
package com.cydezo.wice;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericIn.DebugMessageInEvent;
import com.cydezo.util.plot.ContourColorMap;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ZebraRfSnifferTopo implements PushProcessor, PropertyChangeListener {
    private static Logger log_ = Logger.getLogger(ZebraRfSnifferTopo.class.getName());
    // constant definitions
    private static final int NUM_CHANNELS = 83;
    private static final int PLOT_ABSOLUTE_MIN_VALUE = -128;
    private static final int PLOT_ABSOLUTE_MAX_VALUE = 127;
    private static final int PLOT_DIM_X = NUM_CHANNELS;
    /**
     * 127 - (-128) + 1 gives 256 rows.
     */
    private static final int PLOT_DIM_Y = PLOT_ABSOLUTE_MAX_VALUE - PLOT_ABSOLUTE_MIN_VALUE + 1;
    private static final int PLOT_PIX_X = 8;
    private static final int PLOT_PIX_Y = 2;
    /**
     * 8 × 83 = 664 pixels wide, and 2 × 256 = 512 pixels tall.
     */
    private static final int PLOT_SIZE_X = PLOT_PIX_X * PLOT_DIM_X;
    private static final int PLOT_SIZE_Y = PLOT_PIX_Y * PLOT_DIM_Y;
    private static final int COLOR_DIVS = 64;
    private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.DEBUG_MESSAGE_RECEIVE };
    private static final Event.EventType[] EVENTS_SUPPLIED = { Event.EventType.DEBUG_MESSAGE_TRANSMIT };

    private ContourColorMap colorMap_  = null;
    private PushConsumer eventChannel_ = null;
    private JFrame f_ = null;
    private TopoPanel topo_ = null;
    /**
     * Colour index of the top row, kept in 0..63; written by propertyChange and read by
     * paintComponent.
     */
    private int atNum_ = 0;
    private final int[] packetData_ = new int[NUM_CHANNELS];
    
    public ZebraRfSnifferTopo() {
        colorMap_ = new ContourColorMap(COLOR_DIVS);
        colorMap_.generateJet();
    }
    
    public Event.EventType[] getEventsDesired() {
        return EVENTS_DESIRED;
    }

    public Event.EventType[] getEventsSupplied() {
        return EVENTS_SUPPLIED;
    }
    
    public synchronized void push(Event event) {
        switch(event.getType()) {
        case DEBUG_MESSAGE_RECEIVE :
            handleDebugMessageEvent((DebugMessageInEvent)event) ;
            break ;
        default:
            break ;
        }
    }
    
    private void handleDebugMessageEvent(DebugMessageInEvent event) {
        log_.info("Debug RX!") ;
        
    }
    
    /**
     * Minimum, preferred and maximum sizes are all equal, so pack gives the content area exactly
     * 664 × 512.
     */
    public void link(PushConsumer consumer) {
        eventChannel_ = consumer ;
        f_ = new JFrame("Topo Test") ;
        topo_ = new TopoPanel() ;
        
        Dimension d = new Dimension(PLOT_SIZE_X, PLOT_SIZE_Y) ;
        topo_.setMinimumSize(d) ;
        topo_.setPreferredSize(d) ;
        topo_.setMaximumSize(d) ;
        
        f_.getContentPane().add(topo_) ;
        f_.pack() ;
        f_.setVisible(true) ;
        f_.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closePlot();
            }
        });
    }
    
    /**
     * Does nothing once unlinked.
     */
    private void closePlot() {
        if(eventChannel_ == null) {
            return;
        }
        eventChannel_.push(new PropertyChangeRoutable(this, "__enable__", null, "false")) ;
    }
    
    // Unlink prior to closing...
    public void unlink() {
        if (f_ != null) {
            f_.setVisible(false) ;
            f_.dispose() ;
            f_ = null ;
        }
        if (topo_ != null) {
            topo_ = null ;
        }
        eventChannel_ = null ;
    }
    
    /**
     * Any property name advances the offset, wrapping from 63 to 0. Changes are ignored while no
     * panel exists.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (topo_ != null) {
            atNum_++ ;
            atNum_ %= COLOR_DIVS ;
            topo_.update() ;
        }
    }
    
    private class TopoPanel extends JPanel {
        private static final long serialVersionUID = 3241241163090603223L;
        
        /**
         * Row y is painted entirely in colour (atNum_ + y) mod 64. With atNum_ at 10, row 0 uses
         * colour 10 and row 54 uses colour 0, so the 64-colour cycle repeats four times down the
         * 256 rows.
         */
        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g) ;
            Graphics2D g2 = (Graphics2D) g ;
            // A local copy, so the per-row increments do not alter atNum_.
            int col = atNum_ ;

            for (int y = 0; y < PLOT_DIM_Y; y++) {
                final int yCoord = y * PLOT_PIX_Y ;
                
                for (int x = 0; x < PLOT_DIM_X; x++) {
                    final int xCoord = x * PLOT_PIX_X ;
                    g2.setColor(colorMap_.getColor(col)) ;
                    g2.fillRect(xCoord, yCoord, PLOT_PIX_X, PLOT_PIX_Y) ;
                }
                col++ ;
                col %= COLOR_DIVS ;
            }
        }
        
        public void update() {
            // Schedules a repaint on the Swing thread rather than painting immediately.
            this.repaint() ;
        }
    }
}
