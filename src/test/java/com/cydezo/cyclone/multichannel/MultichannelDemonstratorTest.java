package com.cydezo.cyclone.multichannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.events.BridgeEventDownstream;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The demonstrator's logXml property travels downstream as the XML logger's Enable.
 */
public class MultichannelDemonstratorTest {

	@Test
	public void logXmlEnablesTheXmlLoggerOfEveryChild() throws Exception {
		final BlockingQueue<BridgeEventDownstream> sent = new LinkedBlockingQueue<BridgeEventDownstream>();
		EventChannel channel = new EventChannel();
		channel.subscribeObject(new PushConsumer() {
			public Event.EventType[] getEventsDesired() {
				return new Event.EventType[] { Event.EventType.BRIDGE_EVENT_DOWNSTREAM };
			}
			public void push(Event event) {
				sent.add((BridgeEventDownstream)event);
			}
			public void link(PushConsumer consumer) {
			}
			public void unlink() {
			}
			public void propertyChange(PropertyChangeEvent evt) {
			}
		});
		MultichannelDemonstrator demonstrator = new MultichannelDemonstrator();
		channel.subscribeObject(demonstrator);
		demonstrator.propertyChange(new PropertyChangeEvent(this, "logXml", null, "TRUE"));

		BridgeEventDownstream down = sent.poll(2, TimeUnit.SECONDS);
		assertNull(down.getTarget());
		PropertyChangeRoutable enable = (PropertyChangeRoutable)down.getEvent();
		assertEquals("XmlSensorLogger", enable.getGroupName());
		assertEquals("__enable__", enable.getEvent().getPropertyName());
		assertEquals("true", enable.getEvent().getNewValue());
		channel.finalizeChannel();
	}
}
