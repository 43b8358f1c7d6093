package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * EventChannelControlEvent is an event used by the UserConfig object to enable and disable processing
 * for individually named EventChannelImpl's.
 */
public class EventChannelControlEvent extends Event {

    public enum RequestType {
        SHOW,
        HIDE
    }

    /**
     * Only SHOW and HIDE exist, so this event toggles a channel's visibility and nothing else.
     */
    private final RequestType type_;
    private final String target_;

    /**
     * The target names the channel to show or hide. The type chooses which.
     */
    public EventChannelControlEvent(String target, RequestType type) {

        super(EventType.EVENT_CHANNEL_CONTROL);
        this.target_ = target;
        this.type_ = type;
    }

    public RequestType getRequestType() {
        return type_;
    }

    public String getTarget() {
        return target_;
    }

    public String toString() {
        return "EventChannelControlEvent: " + target_ + ", " + type_;
    }
}
