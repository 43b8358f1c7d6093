/*
 * Both consumer and supplier; the channel registers it in both roles.
 */
package com.cydezo.cyclone.eventchannel;

public interface PushProcessor extends PushConsumer, PushSupplier {
}
