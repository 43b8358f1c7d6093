/*
 * Counts events by type as a PushConsumer and reports the counts once a second on the channel it
 * is linked to. push increments a counter indexed by the event type's ordinal. A repeating Swing
 * timer, started by link and stopped by unlink, calls storeEventCount, which joins the counters
 * into a comma-separated string, zeroes them and pushes the string as an "eventCount" property
 * change. push also answers REQUEST_UPSTREAM notifications: it flags the requested type, and the
 * next event of that type sends one NOTIFY upstream.
 */
package com.cydezo.cyclone.driver;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.events.BridgeEventUpstream;
import com.cydezo.cyclone.events.EventNotificationEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Timer;

/**
 * Helper class to monitor the event channel by consuming events and providing a property change
 * event to update the display
 */
public class EventChannelMonitor implements PushConsumer, PropertyChangeListener {

    /**
     * Holds every EventType, so the monitor asks for all of them; the three arrays below are
     * indexed by ordinal in this same order.
     */
    private final Event.EventType[] eventsDesired_;
    private final int[] eventCount_;
    private final int[] collectedEventCount_;
    /**
     * One-shot flags, set by a REQUEST_UPSTREAM notification and cleared by the first later event
     * of that type.
     */
    private final boolean[] notifyOnReceiveUpstream_;
    private final Timer timer_ = new Timer(1000, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            storeEventCount();
        }
    });
    private PushConsumer eventChannel_;

    public EventChannelMonitor() {
        timer_.setRepeats(true);
        eventsDesired_ = Event.EventType.values();
        eventCount_ = new int[Event.EventType.values().length];
        collectedEventCount_ = new int[Event.EventType.values().length];
        notifyOnReceiveUpstream_ = new boolean[Event.EventType.values().length];
        for (int i = 0; i < eventsDesired_.length; i++) {
            eventCount_[i] = 0;
            collectedEventCount_[i] = 0;
            notifyOnReceiveUpstream_[i] = false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    private void storeEventCount() {
        
        StringBuffer buf = new StringBuffer();
        // Counts go out in ordinal order, so counts 3, 0 and 7 become "3,0,7", the layout
        // EventChannelMonitorPanel splits apart again.
        for (int i = 0; i < eventCount_.length; i++) {
            // Store the count
            collectedEventCount_[i] = eventCount_[i];
            
            
            // Create a comma separated list
            if (i>0) buf.append(",");
            buf.append(Integer.toString(eventCount_[i]));
            // Reset the count
            eventCount_[i] = 0;
        }
        String eventStr = buf.toString();
        
        if (eventChannel_ != null) {
            eventChannel_.push(new PropertyChangeRoutable(this, "eventCount", null, eventStr));
        }
    }

    @Override
    public Event.EventType[] getEventsDesired() {
        return eventsDesired_;
    }

    @Override
    public void push(Event event) {
        
        eventCount_[event.getType().ordinal()]++;
        if (event.getType() == Event.EventType.EVENT_NOTIFICATION) {
            EventNotificationEvent notify = (EventNotificationEvent)event;
            // Is this an event notification message?
            if (notify != null && notify.getSubtype() == EventNotificationEvent.Subtype.REQUEST_UPSTREAM && notify.getNotifyType() != null) {
                notifyOnReceiveUpstream_[notify.getNotifyType().ordinal()] = true;
            }
        }

        // This check runs after the flag is set, so a request that names EVENT_NOTIFICATION is
        // answered by the very event that carried it.
        if (notifyOnReceiveUpstream_[event.getType().ordinal()]) {
            notifyOnReceiveUpstream_[event.getType().ordinal()] = false;
            eventChannel_.push(new BridgeEventUpstream(new EventNotificationEvent(event.getType(), EventNotificationEvent.Subtype.NOTIFY), null, 0));
        }
    }

    @Override
    public void link(PushConsumer consumer) {
        eventChannel_ = consumer;
        timer_.start();
    }

    @Override
    public void unlink() {
        timer_.stop();
        eventChannel_ = null;
    }
}
