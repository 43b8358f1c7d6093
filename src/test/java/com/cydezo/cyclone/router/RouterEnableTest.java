/*
 * Checks, through a real event channel and router, that a target which routes __enable__ = false
 * about itself ends up unlinked and receives only that property back. The Target stub keeps its
 * consumer on link and clears it on unlink, so a null channel_ after the drain shows the channel
 * unlinked it. drain queues a latch-counting task on the channel and waits for it, so both pushed
 * routables have been handled before the assertions run.
 */
package com.cydezo.cyclone.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushSupplier;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A target that routes __enable__ = false for itself is unsubscribed and told; its other
 * properties still do not come back to it.
 */
public class RouterEnableTest {

	static class Target implements PushSupplier {
		PushConsumer channel_;
		final List<String> told_ = new ArrayList<String>();
		public Event.EventType[] getEventsSupplied() { return new Event.EventType[] {Event.EventType.PROPERTY_CHANGE_ROUTABLE}; }
		public void link(PushConsumer consumer) { channel_ = consumer; }
		public void unlink() { channel_ = null; }
		/**
		 * Each property routed back to the target is recorded as name=value, so the expected list
		 * holds the __enable__ entry and no Status entry.
		 */
		public void propertyChange(PropertyChangeEvent evt) { told_.add(evt.getPropertyName() + "=" + evt.getNewValue()); }
	}

	static void drain(EventChannel channel) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		channel.execute(new Runnable() { public void run() { done.countDown(); } });
		// The await result is ignored: after five seconds the test goes on and fails at its
		// assertions instead of here.
		done.await(5, TimeUnit.SECONDS);
	}

	@Test
	public void selfDisablingTargetIsUnsubscribedAndTold() throws Exception {
		EventChannel channel = new EventChannel();
		PropertyChangeRouter router = new PropertyChangeRouter(channel);
		channel.subscribeObject(router);
		Target target = new Target();
		router.addListener(target, "Sniffer");
		channel.subscribeObject(target);

		target.channel_.push(new PropertyChangeRoutable(target, "Status", null, "Done"));
		target.channel_.push(new PropertyChangeRoutable(target, "__enable__", null, "false"));
		drain(channel);
		assertNull(target.channel_);
		assertEquals("[__enable__=false]", target.told_.toString());
		channel.finalizeChannel();
	}
}
