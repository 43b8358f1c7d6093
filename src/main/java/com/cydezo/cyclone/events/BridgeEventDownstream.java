package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * BridgeEventDownstream is used to pass an event down the bridge towards the core. The target
 * variable identifies where the event is headed.
 */
public class BridgeEventDownstream extends Event {

    /**
     * The wrapped event is carried unchanged, and target names where it is headed.
     */
    private final Event event_;
    private final String target_;
    /**
     * Identifies which bridge instance the event travels through.
     */
    private final int bridgeId_;

    public BridgeEventDownstream(Event event, String target, int bridgeId) {
        super(Event.EventType.BRIDGE_EVENT_DOWNSTREAM);
        this.event_ = event;
        this.target_ = target;
        this.bridgeId_ = bridgeId;
    }

    public Event getEvent() {
        return event_;
    }

    public String getTarget() {
        return target_;
    }

    public int getBridgeId() {
        return bridgeId_;
    }

    public String toString() {
        return "BridgeEventDownstream: " + bridgeId_ + ", " + target_ + ", " + event_;
    }

}
