/*
 * Tests the event logger, its console panel and the event player against a live event channel. Two
 * tests start the full driver with a named configuration and type a log description into the
 * logger's panel, which they reach through the console tree. They then check either the new
 * timestamped log file or the field's text after routed updates. The replay test wires a channel,
 * router and probe by hand, logs two generated sensor events, and has the player replay that file
 * twice, answering its modal dialogs from a background thread. Helpers search components
 * recursively and wait for the channel to finish queued work before results are read.
 */
package com.cydezo.talon.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.cyclone.driver.Driver;
import com.cydezo.cyclone.eventChannelManager.EventChannelGroup;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.sensor.AccelerometerSensor;
import com.cydezo.cyclone.events.sensor.MagnetometerSensor;
import com.cydezo.cyclone.events.sensor.SensorEvent;
import com.cydezo.cyclone.events.sensor.TemperatureSensor;
import com.cydezo.cyclone.events.test.TestStatusEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.cyclone.router.PropertyChangeRouter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The event logger writes what passes the channel; the player replays that file (twice, as a user
 * enabling it again would) through the router.
 */
public class LogPlaybackTest {

	/** Pushes events onto the channel and records the SENSOR and test status events and __enable__ changes. */
	static class Probe implements PushProcessor {
		/**
		 * Set by link once the probe is subscribed; the tests push through it to inject events as
		 * this supplier.
		 */
		PushConsumer channel_;
		/**
		 * The three queues are filled by push on the channel's thread and read by the test thread
		 * with timeouts, so a missing event fails after 5 s instead of hanging.
		 */
		final BlockingQueue<Event> received_ = new LinkedBlockingQueue<Event>();
		final BlockingQueue<Object> enable_ = new LinkedBlockingQueue<Object>();
		final BlockingQueue<TestStatusEvent.Status> status_ = new LinkedBlockingQueue<TestStatusEvent.Status>();
		public EventType[] getEventsSupplied() { return new EventType[] {EventType.SENSOR, EventType.PROPERTY_CHANGE_ROUTABLE}; }
		public EventType[] getEventsDesired() { return new EventType[] {EventType.SENSOR, EventType.PROPERTY_CHANGE_ROUTABLE, EventType.TEST_STATUS}; }
		public void push(Event event) {
			// Relies on getEventsDesired limiting deliveries to three types, so anything that is
			// neither a sensor nor a test status event is cast to PropertyChangeRoutable. Only
			// __enable__ changes are kept, and they are recorded by their source.
			if (event instanceof SensorEvent) received_.add(event);
			else if (event instanceof TestStatusEvent) status_.add(((TestStatusEvent) event).getTestStatus());
			else if (((PropertyChangeRoutable) event).getEvent().getPropertyName().equals("__enable__")) enable_.add(((PropertyChangeRoutable) event).getSource());
		}
		public void link(PushConsumer consumer) { channel_ = consumer; }
		public void unlink() { channel_ = null; }
		public void propertyChange(PropertyChangeEvent evt) { }
	}

	/**
	 * v varies the magnetometer's x and y and the first accelerometer's z, so two calls with
	 * different v give distinguishable events; for example gen3(7, 10) carries M {10, -10, 3} and
	 * A0 {1, 2, 10}.
	 */
	static SensorEvent gen3(long id, int v) {
		SensorEvent e = new SensorEvent(SensorEvent.GEN3, id);
		e.addSensor(new MagnetometerSensor("M", new long[] {v, -v, 3}));
		e.addSensor(new AccelerometerSensor("A0", new long[] {1, 2, v}));
		e.addSensor(new AccelerometerSensor("A1", new long[] {-4, 5, 6}));
		e.addSensor(new TemperatureSensor("T", 25));
		return e;
	}

	/** Answers the next modal dialog: picks the file in a chooser, else presses the named buttons. */
	static void answerNextDialog(final File file, final String... buttons) {
		// Runs on its own thread because a modal dialog blocks its caller until answered. It polls
		// every 50 ms up to 200 times, about 10 s, and gives up silently if no dialog shows.
		new Thread() {
			public void run() {
				for (int i = 0; i < 200; i++) {
					for (Window w : Window.getWindows()) {
						// The first showing JDialog is taken. A chooser in it gets the file and is
						// approved, then each named button is found by its exact text and clicked
						// in order; a name with no button makes find return null there.
						if (w instanceof JDialog && w.isShowing()) {
							JFileChooser chooser = find(w, JFileChooser.class, null);
							if (chooser != null) {
								chooser.setSelectedFile(file);
								chooser.approveSelection();
							}
							for (String b : buttons) {
								find(w, AbstractButton.class, b).doClick();
							}
							// Returning after one dialog means each call answers exactly one
							// dialog, so the test arms a new answer before each action that opens
							// one.
							return;
						}
					}
					try { Thread.sleep(50); } catch (InterruptedException e) { return; }
				}
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Component c, Class<T> type, String text) {
		// Depth-first and pre-order, returning the first match. When text is given, the cast to
		// AbstractButton means text matching applies only to button types.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return (T) c;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Queues a no-op task and waits up to 5 s for it to run, so work queued on the channel before
	 * it has been handled. The await result is ignored, so a timeout lets the test continue.
	 */
	static void drain(EventChannel channel) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		channel.execute(new Runnable() { public void run() { done.countDown(); } });
		done.await(5, TimeUnit.SECONDS);
	}

	/** The log file the logger wrote since the listing before. */
	static File newLog(List<String> before) {
		// Any file in the working directory named as 8 digits, underscore, 6 digits and .txt that
		// was absent from the earlier listing counts; if several match, the last one listed wins.
		File log = null;
		for (File f : new File(".").listFiles()) {
			if (f.getName().matches("\\d{8}_\\d{6}\\.txt") && !before.contains(f.getName())) log = f;
		}
		assertNotNull(log);
		log.deleteOnExit();
		return log;
	}

	/** The field beside a property's label in the panel of a target of the console's tree. */
	static Component field(String target, String property) throws InterruptedException {
		// Up to 100 passes, with the 100 ms sleep in the loop update, so about 10 s for the
		// console tree and its panels to appear.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				JTree tree = w.isShowing() ? find(w, JTree.class, null) : null;
				// Every node of each showing window's tree is walked depth-first, and its user
				// object is matched against target by its string form.
				Enumeration<?> nodes = (tree == null) ? null : ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
				while (nodes != null && nodes.hasMoreElements()) {
					Object group = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
					if (!target.equals(String.valueOf(group))) continue;
					Component[] c = ((ControlPanel) ((EventChannelGroup) group).getControlPanel()).getConfigPanel().getComponents();
					// The config panel lays a label before its field, so the component after the
					// matching label is returned; stopping at k + 1 < length keeps a trailing
					// label from indexing past the end.
					for (int k = 0; k + 1 < c.length; k++) {
						if (c[k] instanceof JLabel && property.equals(((JLabel) c[k]).getText())) return c[k + 1];
					}
				}
			}
		}
		// After about 10 s with no match the caller's cast yields null, and its first call on the
		// field fails.
		return null;
	}

	@Test
	public void descriptionTypedInTheLoggerPanelReachesTheLog() throws Exception {
		List<String> before = Arrays.asList(new File(".").list());
		EventChannelManager mgr = new Driver().exec(new String[] {"driver.config.prompt=false", "driver.config.name=Logging and Usability"});
		try {
			JTextField description = (JTextField) field("EventChannelLogger", "logDescription");
			description.setText("bench two");
			// postActionEvent fires the field's action listeners as if Enter were pressed, so the
			// typed text is committed to the logger.
			description.postActionEvent();
			// Enabling and then disabling the logger opens and closes one log file, which should
			// hold the description line written as "! description = ...".
			mgr.route(new PropertyChangeRoutable(this, "__enable__", null, "true", "EventChannelLogger"));
			mgr.route(new PropertyChangeRoutable(this, "__enable__", null, "false", "EventChannelLogger"));
			// Drained before the file is read so that the disable, and the file close it causes,
			// has run.
			drain(mgr.getEventChannel());
			File log = newLog(before);
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("! description = bench two"));
			log.delete();
		} finally {
			// close(false) runs in finally so the driver shuts down even when an assertion fails.
			mgr.close(false);
		}
	}

	@Test
	public void descriptionRoutedBackToTheTypedTextIsShownAgain() throws Exception {
		EventChannelManager mgr = new Driver().exec(new String[] {"driver.config.prompt=false", "driver.config.name=Logging and Usability"});
		try {
			JTextField description = (JTextField) field("EventChannelLogger", "logDescription");
			description.setText("typed");
			description.postActionEvent();
			// an outside update, then one back to the typed text
			mgr.route(new PropertyChangeRoutable(this, "logDescription", null, "other", "EventChannelLogger"));
			mgr.route(new PropertyChangeRoutable(this, "logDescription", null, "typed", "EventChannelLogger"));
			drain(mgr.getEventChannel());
			// An empty invokeAndWait returns only after the Swing queue has handled earlier
			// events, including the field updates from the routed changes.
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
			assertEquals("typed", description.getText());
		} finally {
			mgr.close(false);
		}
	}

	@Test
	public void loggedSensorEventsReplayAgainAndAgain() throws Exception {
		EventChannel channel = new EventChannel();
		PropertyChangeRouter router = new PropertyChangeRouter(channel);
		// The router is subscribed first; the probe's link call, made on subscription, gives it
		// the consumer used for pushes.
		channel.subscribeObject(router);
		Probe probe = new Probe();
		channel.subscribeObject(probe);

		List<String> before = Arrays.asList(new File(".").list());
		EventChannelLogger logger = new EventChannelLogger();
		// the tremorTask combobox value is unpacked: the chosen task's guide opens with the log
		logger.propertyChange(new PropertyChangeEvent(this, "tremorTask", null, "Set0|None,Set0,Set1,Set2,"));
		channel.subscribeObject(logger);
		TremorTaskGuide guide = null;
		// The last showing TremorTaskGuide is taken and disposed so it does not stay open over the
		// later dialogs.
		for (Window w : Window.getWindows()) {
			if (w instanceof TremorTaskGuide && w.isShowing()) guide = (TremorTaskGuide) w;
		}
		assertNotNull(guide);
		guide.dispose();
		SensorEvent[] sent = {gen3(7, 10), gen3(8, -20)};
		// Pushing through the probe's consumer also delivers the events to the probe, so received_
		// is cleared once logging ends to leave only replayed events.
		for (SensorEvent e : sent) probe.channel_.push(e);
		drain(channel);
		// Unsubscribing stops logging, so the file holds only the two sensor events pushed before
		// it.
		channel.unsubscribeObject(logger);
		File log = newLog(before);
		probe.received_.clear();

		EventChannelPlayer player = new EventChannelPlayer();
		// Registered under "Event Player" so routables aimed at that target reach the player.
		router.addListener(player, "Event Player");
		player.propertyChange(new PropertyChangeEvent(this, "realtime", null, "false"));
		// Armed before select events, whose dialog is answered by clicking Select All and then
		// Yes.
		answerNextDialog(null, "Select All", "Yes");
		player.propertyChange(new PropertyChangeEvent(this, "select events", null, "true"));
		for (int run = 0; run < 2; run++) {
			// Each enabling opens a file chooser, so each run arms an answer that picks the logged
			// file.
			answerNextDialog(log);
			probe.channel_.push(new PropertyChangeRoutable(this, "__enable__", null, "true", "Event Player"));
			for (SensorEvent e : sent) {
				Event replayed = probe.received_.poll(5, TimeUnit.SECONDS);
				assertNotNull("run " + run, replayed);
				// Compared by toString because the replayed events are new objects read from the
				// file.
				assertEquals(e.toString(), replayed.toString());
			}
			// the player ends by routing __enable__ = false for itself
			assertEquals(this, probe.enable_.poll(5, TimeUnit.SECONDS));
			// The first __enable__ seen is the test's own enable, with this as source; the second
			// is the player's disable of itself.
			assertEquals(player, probe.enable_.poll(5, TimeUnit.SECONDS));
			// one Start and one Stop per playback: the player disabling itself still sends its Stop
			assertEquals(TestStatusEvent.Status.Start, probe.status_.poll(5, TimeUnit.SECONDS));
			assertEquals(TestStatusEvent.Status.Stop, probe.status_.poll(5, TimeUnit.SECONDS));
			// Drained between runs so nothing from the first playback is still queued when the
			// second starts.
			drain(channel);
		}
		log.delete();
		channel.finalizeChannel();
	}
}
