/*
 * Subscriber that names the event types it produces for the channel.
 */
package com.cydezo.cyclone.eventchannel;

import com.cydezo.cyclone.eventchannel.Event.EventType;

public interface PushSupplier extends EventChannelSubscriber {
    public EventType[] getEventsSupplied();
}
