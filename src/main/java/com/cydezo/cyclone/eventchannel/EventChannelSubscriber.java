/*
 * Linking contract shared by suppliers and consumers, which also receive property changes.
 */
package com.cydezo.cyclone.eventchannel;

import java.beans.PropertyChangeListener;

public interface EventChannelSubscriber extends PropertyChangeListener {
    public void link(PushConsumer consumer);
    public void unlink();
}
