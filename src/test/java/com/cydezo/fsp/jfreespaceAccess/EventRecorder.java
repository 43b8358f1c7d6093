package com.cydezo.fsp.jfreespaceAccess;

import static org.junit.Assert.fail;

import com.cydezo.cyclone.eventChannelManager.EventChannelGroup;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushSupplier;
import com.cydezo.cyclone.events.ConnectionStatusEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Test helper: records the events of the given types that pass an event channel.
 */
public class EventRecorder implements PushConsumer {

	private final Event.EventType[] types_;
	private final BlockingQueue<Event> events_ = new LinkedBlockingQueue<Event>();

	public EventRecorder(Event.EventType... types) {
		types_ = types;
	}

	public Event.EventType[] getEventsDesired() {
		return types_;
	}

	/**
	 * Everything pushed is kept; next drops events of other types as it reads.
	 */
	public void push(Event event) {
		events_.add(event);
	}

	public void link(PushConsumer consumer) {
	}

	public void unlink() {
	}

	public void propertyChange(PropertyChangeEvent evt) {
	}

	/** Waits up to 10 s for the next event of a type, skipping others (a cold start takes a while). */
	@SuppressWarnings("unchecked")
	public <T extends Event> T next(Event.EventType type) throws InterruptedException {
		// The deadline is fixed once, so skipped events do not extend the wait; each poll waits
		// only for the time left.
		long end = System.currentTimeMillis() + 10000;
		for (long left = 10000; left > 0; left = end - System.currentTimeMillis()) {
			// Events of other types are taken off the queue here and are gone for any later next
			// call.
			Event e = events_.poll(left, TimeUnit.MILLISECONDS);
			if (e != null && e.getType() == type) {
				return (T)e;
			}
		}
		// fail throws, so the return is never reached.
		fail("no " + type);
		return null;
	}

	/** Waits up to 10 s for a routed property of that name and returns its value as text. */
	public String property(String name) throws InterruptedException {
		// Each pass is a new next call with its own 10 s, so the wait restarts after every
		// property of another name.
		while (true) {
			PropertyChangeEvent evt = ((PropertyChangeRoutable)next(Event.EventType.PROPERTY_CHANGE_ROUTABLE)).getEvent();
			if (evt.getPropertyName().equals(name)) {
				// A null new value comes back as the text "null".
				return String.valueOf(evt.getNewValue());
			}
		}
	}

	/** Waits up to 10 s for a CONNECTION_STATUS that reports the device connected. */
	public void connected() throws InterruptedException {
		while (!((ConnectionStatusEvent)next(Event.EventType.CONNECTION_STATUS)).isDeviceConnected()) {
			// skip the disconnected states of the start
		}
	}

	/** Forgets what was recorded so far. */
	public void clear() {
		events_.clear();
	}

	/** A device supplier on the channel that opens the first device the filter lets through. */
	public static JFreespaceDeviceSupplier supplier(EventChannel channel, String filter) {
		JFreespaceDeviceSupplier supplier = new JFreespaceDeviceSupplier();
		// Both properties are set before the supplier joins the channel.
		supplier.propertyChange(new PropertyChangeEvent(channel, "autodetect", null, "true"));
		supplier.propertyChange(new PropertyChangeEvent(channel, "filter", null, filter));
		channel.subscribeObject(supplier);
		return supplier;
	}

	/** The targets of that name in the trees of the two "Device Access Channel" windows, once built (waits up to 10 s). */
	public static List<EventChannelGroup> childGroups(String name) throws InterruptedException {
		List<EventChannelGroup> groups = new ArrayList<EventChannelGroup>();
		// Up to 100 passes of 100 ms; each pass starts from an empty list, so nothing is counted
		// twice, and fewer than two may be returned.
		for (int i = 0; i < 100 && groups.size() < 2; i++) {
			Thread.sleep(100);
			groups.clear();
			for (Window w : Window.getWindows()) {
				collect(w, name, groups);
			}
		}
		return groups;
	}

	private static void collect(Container c, String name, List<EventChannelGroup> groups) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTree) {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)((JTree)child).getModel().getRoot();
				for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
					Object group = ((DefaultMutableTreeNode)e.nextElement()).getUserObject();
					// Only nodes under a tree whose root is "Device Access Channel" count.
					if (String.valueOf(root.getUserObject()).equals("Device Access Channel") && String.valueOf(group).equals(name)) {
						groups.add((EventChannelGroup)group);
					}
				}
			} else if (child instanceof Container) {
				collect((Container)child, name, groups);
			}
		}
	}

	/** Pushes events onto the channel it is subscribed to. */
	public static class Sender implements PushSupplier {
		private PushConsumer channel_;

		public Event.EventType[] getEventsSupplied() {
			// It claims every event type so the channel takes whatever it sends.
			return Event.EventType.values();
		}

		public void link(PushConsumer consumer) {
			channel_ = consumer;
		}

		public void unlink() {
		}

		public void propertyChange(PropertyChangeEvent evt) {
		}

		public void send(Event event) {
			// Only usable after link; sender() subscribes before returning.
			channel_.push(event);
		}
	}

	/** A sender subscribed to the channel. */
	public static Sender sender(EventChannel channel) {
		Sender sender = new Sender();
		channel.subscribeObject(sender);
		return sender;
	}
}
