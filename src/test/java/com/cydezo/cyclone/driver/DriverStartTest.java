/*
 * Tests the program start through Driver with the Development configuration, checking the
 * monitor's tick counts while the tick supplier is enabled and then disabled. Also checks that an
 * unknown configuration name is reported as typed but cleaned for the application data directory,
 * that SystemTickSupplier tolerates unlink before link, and that isEnterKey accepts only a pressed
 * Enter.
 */
package com.cydezo.cyclone.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The program's start as Driver joins it: the shipped configuration, the monitor counting the
 * ticks of the tick supplier, and the Enable box of the tick supplier.
 */
public class DriverStartTest {

	/** Collects the monitor's per-second SYSTEM_TICK counts. */
	private static class TickCounts implements PushConsumer {
		final BlockingQueue<Integer> counts_ = new LinkedBlockingQueue<Integer>();

		public Event.EventType[] getEventsDesired() {
			return new Event.EventType[] { Event.EventType.PROPERTY_CHANGE_ROUTABLE };
		}

		/**
		 * The eventCount value is a comma-separated list indexed by EventType ordinal. For
		 * example, with SYSTEM_TICK at ordinal 1, the value "3,10,0" yields 10.
		 */
		public void push(Event event) {
			PropertyChangeEvent evt = ((PropertyChangeRoutable)event).getEvent();
			if (evt.getPropertyName().equals("eventCount")) {
				String[] counts = evt.getNewValue().toString().split(",");
				counts_.add(Integer.valueOf(counts[Event.EventType.SYSTEM_TICK.ordinal()]));
			}
		}

		public void link(PushConsumer consumer) {
		}

		public void unlink() {
		}

		public void propertyChange(PropertyChangeEvent evt) {
		}

		/**
		 * Waits up to five seconds for the next count, and fails the test rather than block if
		 * none arrives.
		 */
		int next() throws InterruptedException {
			Integer count = counts_.poll(5, TimeUnit.SECONDS);
			if (count == null) {
				fail("the monitor sent no count");
			}
			return count;
		}
	}

	@Test
	public void startCountsTicksUntilTheTickSupplierIsDisabled() throws Exception {
		EventChannelManager mgr = new Driver().exec(new String[] {
				"driver.config.prompt=false", "driver.config.name=Development" });
		try {
			TickCounts counts = new TickCounts();
			mgr.getEventChannel().subscribeObject(counts);
			// The first count is dropped because its interval may have begun before the
			// subscription.
			counts.next();
			int ticks = counts.next();
			assertTrue("ticks per second: " + ticks, ticks >= 8 && ticks <= 14);

			// The disable is routed to the "System Tick" target. The next two counts may still
			// include ticks from before it took effect, so only the third must be 0.
			mgr.route(new PropertyChangeRoutable(this, EventChannelManager.ENABLE, null, "false", "System Tick"));
			counts.next();
			counts.next();
			assertEquals(0, counts.next());
		} finally {
			// Closing in finally stops the started program even when an assertion fails.
			mgr.close(false);
		}
	}

	@Test
	public void configNameIsCleanedLiterallyForTheAppDir() {
		try {
			new Driver().exec(new String[] { "driver.config.prompt=false", "driver.config.name=Dev.(x)" });
			fail("no such configuration");
		} catch (RuntimeException e) {
			assertEquals("Configuration not found: Dev.(x)", e.getMessage());
		}
		// Lookup fails with the literal name "Dev.(x)", yet exec has already set the data
		// directory from the cleaned name "Devx".
		assertTrue(JarFileExtractor.getAppDataDir().endsWith("Devx/"));
	}

	@Test
	public void unlinkBeforeLinkIsHarmless() {
		new SystemTickSupplier().unlink();
	}

	@Test
	public void onlyAPressedEnterIsTheEnterKey() {
		// KeyEvent needs a non-null source component, so a bare panel is supplied.
		javax.swing.JPanel source = new javax.swing.JPanel();
		java.awt.event.KeyEvent pressed = new java.awt.event.KeyEvent(source, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ENTER, '\n');
		java.awt.event.KeyEvent released = new java.awt.event.KeyEvent(source, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_ENTER, '\n');
		assertTrue(CoreUtils.isEnterKey(new com.cydezo.cyclone.events.KeyEvent(pressed)));
		assertFalse(CoreUtils.isEnterKey(new com.cydezo.cyclone.events.KeyEvent(released)));
	}
}
