/*
 * Checks that the RawMouseRobot moves the real pointer by a sensor event's move only while its
 * movement type is SDA. A Feed supplier pushes GEN1 events carrying a move, and moveBy waits for
 * the channel to handle each one before reading the pointer's location. A display that allows
 * pointer control is needed.
 */
package com.cydezo.talon.rawmouse;

import static org.junit.Assert.assertEquals;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushSupplier;
import com.cydezo.cyclone.events.sensor.SensorEvent;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Device motion moves this display's pointer through the cursor library the robot extracts and
 * loads.
 */
public class RawMouseRobotTest {

	static class Feed implements PushSupplier {
		PushConsumer channel_;
		public Event.EventType[] getEventsSupplied() { return new Event.EventType[] {Event.EventType.SENSOR}; }
		public void link(PushConsumer consumer) { channel_ = consumer; }
		public void unlink() { }
		public void propertyChange(PropertyChangeEvent evt) { }
	}

	/**
	 * Waits up to 5 s for a no-op task queued after the push, so the robot has handled the move
	 * before the location is read.
	 */
	static Point moveBy(EventChannel channel, Feed feed, int dx, int dy) throws Exception {
		SensorEvent e = new SensorEvent(SensorEvent.GEN1, 1);
		e.setMove(new int[] {dx, dy});
		feed.channel_.push(e);
		final CountDownLatch done = new CountDownLatch(1);
		channel.execute(new Runnable() { public void run() { done.countDown(); } });
		done.await(5, TimeUnit.SECONDS);
		return MouseInfo.getPointerInfo().getLocation();
	}

	@Test
	public void sdaMotionMovesThePointerOnlyInSdaMode() throws Exception {
		EventChannel channel = new EventChannel();
		Feed feed = new Feed();
		channel.subscribeObject(feed);
		RawMouseRobot robot = new RawMouseRobot();
		channel.subscribeObject(robot);
		new Robot().mouseMove(300, 200);

		robot.propertyChange(new PropertyChangeEvent(this, RawMouseRobot.MOVEMENT_TYPE_PROPERTY, null, "SDA"));
		// From (300, 200), a move of (7, -4) gives (307, 196).
		assertEquals(new Point(307, 196), moveBy(channel, feed, 7, -4));
		// A value in the chosen|options form that selects None, after which the same move leaves
		// the pointer at (307, 196).
		robot.propertyChange(new PropertyChangeEvent(this, RawMouseRobot.MOVEMENT_TYPE_PROPERTY, null, "None|None,SDA,"));
		assertEquals(new Point(307, 196), moveBy(channel, feed, 7, -4));
		channel.finalizeChannel();
	}
}
