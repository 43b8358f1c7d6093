/*
 * Subscriber that receives pushed events and names the event types it wants.
 */
package com.cydezo.cyclone.eventchannel;

import com.cydezo.cyclone.eventchannel.Event.EventType;

public interface PushConsumer extends EventChannelSubscriber {
    public void push(Event event);

    public EventType[] getEventsDesired();
}
