package com.cydezo.cyclone.eventchannel;

/**
 * A generic way of sending events directly to an event channel's consumer.
 */
public interface EventRedirector extends PushConsumer {
    /**
     * Accepts an event to be delivered straight to the channel's consumer.
     */
    public void sendEvent(Event event);
    public void push(Event event);
}
