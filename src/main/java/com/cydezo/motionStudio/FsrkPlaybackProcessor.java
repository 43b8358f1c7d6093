/*
 * Plays back a motion log as live events. Setting the "Play" property to "true" starts a thread
 * running EventPlayback, which reads rows through FsrkDataLog, waits until each row is due, and
 * pushes its body-frame report and then its user-frame report to the linked consumer. The
 * "Filename" and "Repeat" properties choose what is read and whether it loops. Any other "Play"
 * value, or unlink, interrupts the thread. The thread reads filename_, doRepeat_ and consumer_
 * while the caller's thread changes them.
 */
package com.cydezo.motionStudio;

import com.cydezo.cyclone.console.ControlPanelFilename;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.fsp.hid.hidRoot.BodyFrameMotionReportEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;

import java.beans.PropertyChangeEvent;
import java.io.FileNotFoundException;

/**
 * A class to play back FSRK motion data log files.
 * 
 */
public class FsrkPlaybackProcessor implements PushProcessor {

    /**
     * Milliseconds per sequence-number step; 8 ms matches the 125 Hz rate that FsrkDataLog writes
     * into the log header.
     */
    private static final double PERIOD = 8.0;
    
    private static final Event.EventType [] EVENTS_DESIRED = {};
    private static final Event.EventType [] EVENTS_SUPPLIED = {Event.EventType.BODY_FRAME_MOTION_REPORT, Event.EventType.USER_FRAME_POSITION_REPORT};

    private PushConsumer consumer_ = null;
    
    private String filename_ = null;
    private boolean doRepeat_ = false;
    private Thread playbackThread_ = null;
    
    @Override
    public Event.EventType[] getEventsDesired() {return EVENTS_DESIRED;}

    @Override
    public void push(Event event) {}
    
    @Override
    public void link(PushConsumer consumer) {consumer_ = consumer;}

    @Override
    public void unlink() {        
        if (playbackThread_ != null) {
            playbackThread_.interrupt();
            playbackThread_ = null;
        }
        consumer_ = null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent property) {
        if (property.getPropertyName().equals("Filename")) filename_ = ControlPanelFilename.getFilename(property.getNewValue().toString());
        else if (property.getPropertyName().equals("Play")) {
            if (property.getNewValue().equals("true")) {
                // Starting play while a thread is already running leaves that thread playing.
                if (playbackThread_ == null || !playbackThread_.isAlive()) {
                    playbackThread_ = new Thread(new EventPlayback());
                    playbackThread_.start();
                }
            }
            else if (playbackThread_ != null) {
                playbackThread_.interrupt();
                playbackThread_ = null;
            }
        }
        else if (property.getPropertyName().equals("Repeat")) doRepeat_ = property.getNewValue().equals("true");
    }

    @Override
    public Event.EventType[] getEventsSupplied() {return EVENTS_SUPPLIED;}

    /**
     * Events are dropped while no consumer is linked, so playback that continues after unlink
     * sends nothing.
     */
    private void sendEvent(Event event) {if (consumer_ != null) consumer_.push(event);}
    
    private class EventPlayback implements Runnable {
        private final FsrkDataLog dataLog_ = new FsrkDataLog();
        
        @Override
        public void run() {
            
            int lastSeqNum = 0;
            do {
            
                // A file that cannot be opened ends the thread without sending anything more.
                try {dataLog_.openForRead(filename_);}
                catch (FileNotFoundException e) {return;}
                // Shifts this pass's numbers to start at the last number sent, so repeated passes
                // keep counting upward instead of restarting.
                dataLog_.setSequenceNumberOffset(lastSeqNum);
                
                long startSeqNum = 0;
                long startTime = -1;
                while (dataLog_.advance()) {
                    BodyFrameMotionReportEvent b = dataLog_.getBodyFrame();
                    UserFramePositionReportEvent u = dataLog_.getUserFrame();
                    // The first row fixes the time base, and every later row is timed against it.
                    if (startTime < 0) {
                        startTime = System.currentTimeMillis();
                        startSeqNum = b.getSequenceNumber();
                    }
                    else {
                        // Target time minus elapsed time. With startSeqNum 100, a row numbered 350
                        // is due 2000 ms after the start; if 1990 ms have passed it sleeps 10 ms.
                        // When playback runs behind, the result is negative and the row is sent at
                        // once.
                        int deltaTime = (int) (((b.getSequenceNumber() - startSeqNum) * PERIOD) - (System.currentTimeMillis() - startTime));
                        if (deltaTime > 0) try {Thread.sleep(deltaTime);}
                        catch (InterruptedException e) {return;}
                    }
                    
                    sendEvent(b);
                    sendEvent(u);
                    lastSeqNum = b.getSequenceNumber();
                }
                dataLog_.close();
            }
            while (doRepeat_);
        }
    }
}
