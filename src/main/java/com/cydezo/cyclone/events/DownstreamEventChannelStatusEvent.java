package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * A Notification sent down the bridge, to alert the core of a downstream bridge state. List of events the
 * core can subscribe to in order to carry out it's own actions
 */
public class DownstreamEventChannelStatusEvent extends Event {

    /**
     * Describes the lifecycle of a downstream bridge channel, from created through active and
     * inactive to destroyed.
     */
    public enum StatusType {
        CREATED,
        DESTROYED,
        ACTIVE,
        INACTIVE
    }

    private final StatusType status_;
    private final String source_;
    private final String message_;
    private final int bridgeId_;


    /**
     * The bridge id comes before source and message in the argument order, unlike the upstream and
     * downstream wrappers.
     */
    public DownstreamEventChannelStatusEvent(StatusType status, int bridgeId, String source, String message) {
        super(EventType.DOWNSTREAM_EVENT_CHANNEL_STATUS);

        this.status_ = status;
        this.bridgeId_ = bridgeId;
        this.source_ = source;
        this.message_ = message;
    }

    public StatusType getStatus() {
        return status_;
    }

    public int getBridgeId() {
        return bridgeId_;
    }

    public String getSource() {
        return source_;
    }

    public String getMessage() {
        return message_;
    }

    public String toString() {
        // Throws NullPointerException if the status is null. A null source or message prints as
        // "null".
        return "DownstreamEventChannelStatusEvent: " + status_.toString() + " - " + source_ + " - " + message_;
    }
}
