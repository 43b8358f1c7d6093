package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * EventNotificationEvent is used to notify the framework when an event has occurred.
 * This is to send up a generated event from the background to any plugins that may need
 * such an event on their EventChannel implementations. Because these events are being queued,
 * care must be practiced in their targeted usage as to not jam up an ExecutorService thread
 * for the event channel
 */
public class EventNotificationEvent extends Event {

    public enum Subtype {
        REQUEST_UPSTREAM,
        NOTIFY
    }

    /**
     * Holds the type of the event being announced, not this event's own type, which is always
     * EVENT_NOTIFICATION.
     */
    private final EventType event_;
    private final Subtype subtype_;

    /**
     * Send this event to the other side of the bridge to notify it that an event has occured.
     * The host bridge receives this event and sends up the event it represents to the libraries internals
     * or vise-versa.
     *
     * @param type is the type of event that has occurred, must represent one of the event types found in Event.EventType
     */
    public EventNotificationEvent(EventType type, Subtype subtype) {
        super(EventType.EVENT_NOTIFICATION);
        this.event_ = type;
        this.subtype_ = subtype;
    }

    public Subtype getSubtype() {
        return this.subtype_;
    }

    /**
     * Returns the announced type. Compare it against Event.EventType to choose how to react.
     */
    public EventType getNotifyType() {
        return event_;
    }
}
