/*
 * Starts the program once for the whole class with the Motion Studio configuration and checks its
 * jobs end to end through the event channel and the Swing windows. A Probe subscribed to the
 * channel queues incoming events of chosen types and pushes requests back. The find and await
 * helpers search every open window for a component that satisfies a Match, polling until it
 * appears. All tests share one EventChannelManager, the probe's queue and the device state, and
 * their a_ to h_ prefixes fix the order: f_ runs before g_, and b_ leaves SimDevice-2 selected for
 * the tests after it.
 */
package com.cydezo.motionStudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydezo.cyclone.console.ControlPanelFilename;
import com.cydezo.cyclone.driver.Driver;
import com.cydezo.cyclone.eventChannelManager.EventChannelGroup;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.DeviceSelectionEvent;
import com.cydezo.cyclone.events.EventChannelControlEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.hidRoot.BodyFrameMotionReportEvent;
import com.cydezo.fsp.hid.hidRoot.MotionEngineOutputEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;
import com.cydezo.motionStudio.motionChart.RealtimeMotionDisplay;
import com.cydezo.motionStudio.realtimeDisplay.RealtimeDisplayData;
import com.cydezo.motionStudio.virtualObject.VirtualObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the Motion Studio configuration, from the program's start, with the simulated
 * device of the device library stand-in. The tests run in name order: the 3D views share one
 * render thread.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MotionStudioTest {

	/**
	 * Set once in start and closed in stop; every test routes its property changes through this
	 * manager.
	 */
	private static EventChannelManager mgr_;
	/**
	 * Subscribed in start, so its queue holds events from the program's start onward unless a test
	 * clears it.
	 */
	private static Probe probe_;

	/** Takes the events of the given types off the channel and can push requests onto it. */
	private static class Probe implements PushProcessor {
		/**
		 * Unbounded, so events pile up between tests. next drops whatever a test does not ask for,
		 * and tests that need only fresh events clear the queue first.
		 */
		final BlockingQueue<Event> in_ = new LinkedBlockingQueue<Event>();
		/**
		 * Set by the channel through link; tests push their requests through it, so a push before
		 * linking would hit null.
		 */
		PushConsumer out_;

		public EventType[] getEventsDesired() {
			return new EventType[] { EventType.PROPERTY_CHANGE_ROUTABLE, EventType.DEVICE_SELECTION,
					EventType.BODY_FRAME_MOTION_REPORT, EventType.USER_FRAME_POSITION_REPORT,
					EventType.MOTIONENGINE_OUTPUT, EventType.SENSOR, EventType.EVENT_CHANNEL_CONTROL };
		}

		/**
		 * The types this probe pushes: device selection requests and version 2 data mode control
		 * requests.
		 */
		public EventType[] getEventsSupplied() {
			return new EventType[] { EventType.DEVICE_SELECTION, EventType.GENERIC_OUT_DATA_MODE_CONTROL_REQUEST_V2 };
		}

		public void push(Event event) {
			in_.add(event);
		}

		public void link(PushConsumer consumer) {
			out_ = consumer;
		}

		public void unlink() {
		}

		public void propertyChange(PropertyChangeEvent evt) {
		}

		/** The next event of the type (others are dropped), or a failure after 5 s. */
		Event next(EventType type) throws InterruptedException {
			// One deadline covers the whole call. Each poll waits only for the time left, and once
			// that runs out poll returns null, which ends the loop and fails the test.
			long end = System.currentTimeMillis() + 5000;
			Event e;
			while ((e = in_.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				if (e.getType() == type) {
					return e;
				}
			}
			// fail throws, so the return below is never reached.
			fail("no " + type);
			return null;
		}

		/** The next property change routed to the group, or a failure after 5 s. */
		PropertyChangeEvent nextRouted(String group) throws InterruptedException {
			// Each call to next has its own 5 s deadline, so this loop can wait longer than 5 s in
			// all while routes to other groups keep arriving; those routes are dropped.
			while (true) {
				PropertyChangeRoutable r = (PropertyChangeRoutable)next(EventType.PROPERTY_CHANGE_ROUTABLE);
				if (group.equals(r.getGroupName())) {
					return r.getEvent();
				}
			}
		}
	}

	private interface Match {
		boolean is(Component c);
	}

	@BeforeClass
	public static void start() throws Exception {
		// Starts the program without the configuration prompt and keeps the returned manager for
		// every test.
		mgr_ = new Driver().exec(new String[] { "driver.config.prompt=false", "driver.config.name=Motion Studio" });
		probe_ = new Probe();
		mgr_.getEventChannel().subscribeObject(probe_);
		// The targets are enabled once the Source menu has chosen the first device.
		await(label("Source = SimDevice-1"));
		// the configured targets are enabled on the channel's thread, which can lag behind the menu
		final JTree tree = (JTree)await(new Match() {
			public boolean is(Component c) {
				return c instanceof JTree;
			}
		});
		// Polls up to 100 times, 100 ms apart (about 10 s), for the FsrkPlayback group to be
		// enabled. If it never is, the loop just ends and the first test fails later.
		for (int i = 0; i < 100 && !enabled(tree, "FsrkPlayback"); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
	}

	@AfterClass
	public static void stop() {
		mgr_.close(false);
	}

	/**
	 * Each window is tried itself before its descendants, and the first match in Window.getWindows
	 * order wins. Hidden windows are searched too, which is why most matches also check isShowing.
	 */
	private static Component find(Match m) {
		for (Window w : Window.getWindows()) {
			Component c = m.is(w) ? w : find(w, m);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Pre-order, depth-first: a matching child is returned before anything inside it or after it.
	 */
	private static Component find(Container parent, Match m) {
		for (Component c : parent.getComponents()) {
			if (m.is(c)) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container)c, m);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Up to 100 tries 100 ms apart, about 10 s, before the test fails.
	 */
	private static Component await(Match m) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Component c = find(m);
			if (c != null) {
				return c;
			}
			Thread.sleep(100);
		}
		fail("not shown");
		return null;
	}

	private static Match label(final String text) {
		return new Match() {
			public boolean is(Component c) {
				// Exact text on a showing JLabel; a label in a hidden window or with other text is
				// ignored.
				return c instanceof JLabel && c.isShowing() && text.equals(((JLabel)c).getText());
			}
		};
	}

	private static Match button(final String text) {
		return new Match() {
			public boolean is(Component c) {
				return c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton)c).getText());
			}
		};
	}

	/** Selects the target in the console's tree, as a click on it does. */
	private static void select(final String target) throws Exception {
		final JTree tree = (JTree)await(new Match() {
			public boolean is(Component c) {
				return c instanceof JTree;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
				for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
					// Every node whose user object prints as the target is selected in turn, so
					// with duplicates the last one stays selected.
					if (target.equals(String.valueOf(node.getUserObject()))) {
						tree.setSelectionPath(new TreePath(node.getPath()));
					}
				}
			}
		});
		// Waits after the selection so that the console can switch panels before the caller looks
		// for the panel's controls.
		Thread.sleep(500);
	}

	private static void click(final AbstractButton b) {
		// invokeLater, not invokeAndWait: a click that opens a modal dialog such as the file
		// chooser would block until the dialog closed, so the test could never reach it. Callers
		// wait for the result through await.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	private static boolean enabled(JTree tree, String target) {
		// Depth-first search for the node named by the target, whose user object must be an
		// EventChannelGroup; returns false when no node matches.
		for (Enumeration<?> e = ((DefaultMutableTreeNode)tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
			Object group = ((DefaultMutableTreeNode)e.nextElement()).getUserObject();
			if (target.equals(String.valueOf(group))) {
				return ((EventChannelGroup)group).isEnabled();
			}
		}
		return false;
	}

	private static boolean rendering() {
		// A new VirtualObject is made only to read the rendering state; tests poll this to see
		// whether a 3D view is running.
		return new VirtualObject(null).isInitialized();
	}

	@Test
	public void a_playbackSendsEachRowAsBodyAndUserFrameReports8msApart() throws Exception {
		File log = File.createTempFile("fsrk", ".csv");
		log.deleteOnExit();
		// Every row shares the columns after its ID. 4242 comes back as the first raw linear
		// acceleration and lets the loop skip the simulated device's own reports; 10, 20 and 30
		// come back as the user frame offset.
		String row = ",    4242,       0,    9810,       0,       0,    1256,       1,       0,      10,      20,      30,   16384,       0,       0,       0,       0\n";
		// Three header lines come before the columns line, and the rows get IDs 10, 11 and 13,
		// leaving a gap at 12.
		Files.write(log.toPath(), ("=====\nMotion Data Log\n=====\nID, columns\n10" + row + "11" + row + "13" + row).getBytes());

		// The log path is packed as a csv Filename value before Play is routed, so playback starts
		// on this file.
		mgr_.route(new PropertyChangeRoutable(this, "Filename", null, ControlPanelFilename.getPacked(log.getPath(), "csv"), "FsrkPlayback"));
		mgr_.route(new PropertyChangeRoutable(this, "Play", null, "true", "FsrkPlayback"));
		List<Integer> ids = new ArrayList<Integer>();
		long first = 0;
		while (ids.size() < 3) {
			BodyFrameMotionReportEvent b = (BodyFrameMotionReportEvent)probe_.next(EventType.BODY_FRAME_MOTION_REPORT);
			if (b.getLinearAccelerationRaw()[0] != 4242) {
				continue;
			}
			if (ids.isEmpty()) {
				first = System.nanoTime();
			}
			ids.add(b.getSequenceNumber());
			// Each matching body frame report must be followed by a user frame report with the
			// same sequence number.
			UserFramePositionReportEvent u = (UserFramePositionReportEvent)probe_.next(EventType.USER_FRAME_POSITION_REPORT);
			assertEquals(b.getSequenceNumber(), u.getSequenceNumber());
			assertArrayEquals(new int[] { 10, 20, 30 }, u.getLinearOffsetRaw());
		}
		// Sequence numbers count from the first row: IDs 10, 11 and 13 give 0, 1 and 3, so the gap
		// is kept.
		assertEquals("[0, 1, 3]", ids.toString());
		long ms = (System.nanoTime() - first) / 1000000;
		// IDs 0 to 3 are 3 steps of 8 ms (24 ms) between the first and the third report; the 20 ms
		// bound leaves room for timer jitter.
		assertTrue("ms for 3 id steps: " + ms, ms >= 20);
	}

	@Test
	public void b_sourceMenuChoiceRoutesTheDeviceAndStopsPlayback() throws Exception {
		// Cleared so that the routes checked below come only from this request.
		probe_.in_.clear();
		probe_.out_.push(new DeviceSelectionEvent(DeviceSelectionEvent.Type.REQUEST, "SimDevice-2"));
		// Each nextRouted call drops everything before its match, so these routes must come in
		// this order: the device is first cleared to an empty name, then playback stops, then the
		// chart is cleared.
		assertEquals("", probe_.nextRouted("Freespace Device").getNewValue());
		PropertyChangeEvent play = probe_.nextRouted("FsrkPlayback");
		assertEquals("Play=false", play.getPropertyName() + "=" + play.getNewValue());
		assertEquals("Clear", probe_.nextRouted("Motion Chart").getPropertyName());
		DeviceSelectionEvent response;
		do {
			// Skips selection events that are not responses until the response arrives.
			response = (DeviceSelectionEvent)probe_.next(EventType.DEVICE_SELECTION);
		} while (response.getSelectionType() != DeviceSelectionEvent.Type.RESPONSE);
		assertEquals("SimDevice-2", response.getDeviceName());
		assertEquals("SimDevice-2", probe_.nextRouted("Freespace Device").getNewValue());
		await(label("Source = SimDevice-2"));
	}

	@Test
	public void c_motionChartShowsTheRequestedFormatAndLogsItInEachFormat() throws Exception {
		select("Motion Chart");
		// Angular Position asks for format 0 with flag 6; the loop waits past outputs sent before
		// the request took effect.
		click((AbstractButton)await(button("Angular Position")));
		MotionEngineOutputEvent me;
		do {
			me = (MotionEngineOutputEvent)probe_.next(EventType.MOTIONENGINE_OUTPUT);
		} while (!me.getFormatFlags()[6]);
		assertEquals(0, me.getFormatSelect());

		// The mean table's quaternion row fills once a decimation window (125 samples) is in.
		JLabel title = (JLabel)await(label("Angular Position"));
		final Container row = title.getParent();
		await(new Match() {
			public boolean is(Component c) {
				// A label in the title's row whose text starts with a digit or a minus sign shows
				// that the mean is filled in.
				return c.getParent() == row && c instanceof JLabel && String.valueOf(((JLabel)c).getText()).matches("-?\\d.*");
			}
		});

		RealtimeMotionDisplay display = (RealtimeMotionDisplay)find(new Match() {
			public boolean is(Component c) {
				return c instanceof RealtimeMotionDisplay;
			}
		});
		// An invalid Decimation Factor brings back the last accepted one.
		final JTextField factor = (JTextField)find(display, new Match() {
			public boolean is(Component c) {
				return c instanceof JTextField;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// 12x is not a number, so the field must go back to the last accepted factor, 125.
				factor.setText("12x");
				factor.postActionEvent();
			}
		});
		assertEquals("125", factor.getText());
		// The private group list is read by reflection; group 0, index 6 is the set for format 0,
		// flag 6, whose legend is checked at the end.
		java.lang.reflect.Field groups = RealtimeMotionDisplay.class.getDeclaredField("formatFlagGroups_");
		groups.setAccessible(true);
		RealtimeMotionDisplay.FormatFlagSet quaternion = ((List<List<RealtimeMotionDisplay.FormatFlagSet>>)groups.get(display)).get(0).get(6);

		AbstractButton startLog = (AbstractButton)await(button("Start Log"));
		for (String ext : new String[] { "csv", "dsf", "xml" }) {
			File file = File.createTempFile("motion", "." + ext);
			file.deleteOnExit();
			// For each format in turn: Start Log opens a chooser, the temporary file is approved,
			// the stream runs, and Stop Log closes the file.
			click(startLog);
			final JFileChooser chooser = (JFileChooser)await(new Match() {
				public boolean is(Component c) {
					return c instanceof JFileChooser && c.isShowing();
				}
			});
			final File chosen = file;
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					chooser.setSelectedFile(chosen);
					chooser.approveSelection();
				}
			});
			Thread.sleep(500); // at least 30 reports of the stream
			click((AbstractButton)await(button("Stop Log")));
			await(button("Start Log"));
			// the button's text changes before the log is closed on the same Swing event
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			String text = new String(Files.readAllBytes(file.toPath()));
			assertTrue(ext + ": " + text, text.contains("ANGULAR_POSITION"));
			// More than 30 lines means reports were written, not only the header.
			assertTrue(ext, text.split("\n").length > 30);
		}
		// Checked after all three logs, so logging must leave this set's legend as it was.
		assertArrayEquals(new String[] { "qw", "qx", "qy", "qz" }, quaternion.getLegend());
	}

	@Test
	public void c_motionChartWritesTheFormatsExtensionToANameWithoutOne() throws Exception {
		select("Motion Chart");
		File dir = Files.createTempDirectory("motion.logs").toFile();
		dir.deleteOnExit();
		File csv = new File(dir, "run.csv");
		csv.deleteOnExit();
		AbstractButton log = (AbstractButton)await(button("Start Log"));
		click(log);
		final JFileChooser chooser = (JFileChooser)await(new Match() {
			public boolean is(Component c) {
				return c instanceof JFileChooser && c.isShowing();
			}
		});
		// The chosen name has no extension; the test expects the log to be written as run.csv.
		final File chosen = new File(dir, "run");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(chosen);
				chooser.approveSelection();
			}
		});
		Thread.sleep(500);
		// The text reads Stop Log only while logging, so this shows that approving the chooser
		// started the log.
		assertEquals("Stop Log", log.getText());
		click(log);
		await(button("Start Log"));
		// the log is closed on the same Swing event
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertTrue(csv.getPath(), csv.isFile());
	}

	@Test
	public void c_simulatedMotionEngineOutputIsInTheChartsUnits() throws Exception {
		assertEquals(1.0, norm(1, 0), 0.02); // acceleration, g
		assertEquals(44.7, norm(3, 4), 0.5); // magnetometer, uT
	}

	/** Norm of the flag's scaled data in the next report of the format asked for with that flag. */
	private static double norm(int format, int flag) throws Exception {
		// Asks for FMON mode and ME_OUT packets in the given format with only the given flag set.
		DataModeControlV2RequestEvent me = new DataModeControlV2RequestEvent();
		me.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
		me.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FMON);
		me.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
		me.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.ME_OUT);
		me.setFormatSelect(format);
		me.setFf(flag, true);
		probe_.out_.push(me);
		MotionEngineOutputEvent e;
		do {
			e = (MotionEngineOutputEvent)probe_.next(EventType.MOTIONENGINE_OUTPUT);
		} while (e.getFormatSelect() != format || !e.getFormatFlags()[flag]);
		double[] v = e.getFormatFlagDataScaled(flag);
		// Norm of the first three values, so acceleration (0, 0, 1) gives 1.0.
		return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
	}

	@Test
	public void d_sensorDisplayShowsSdaSamples() throws Exception {
		assertNotNull(sensorSample(DataModeControlV2RequestEvent.PacketSelect.SDA));
	}

	@Test
	public void d_sensorDisplayShowsSuperSdaWithItsMagnetometerInTheRotationLayout() throws Exception {
		RealtimeDisplayData data;
		do {
			data = sensorSample(DataModeControlV2RequestEvent.PacketSelect.SUPER_SDA);
		} while (data.getType() == RealtimeDisplayData.TYPE_GEN1 && data.getRawData()[7] == 0);
		assertEquals(RealtimeDisplayData.TYPE_GEN1, data.getType());
	}

	/** The next sample that the Sensor Display is sent, with the device in the packet mode. */
	private static RealtimeDisplayData sensorSample(DataModeControlV2RequestEvent.PacketSelect packets) throws Exception {
		DataModeControlV2RequestEvent sda = new DataModeControlV2RequestEvent();
		sda.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
		sda.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FM);
		sda.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
		sda.setPacketSelect(packets);
		select("Sensor Display");
		probe_.out_.push(sda);
		// Waits for a sensor event first, then for the property change named SAMPLE_MSG, dropping
		// others.
		probe_.next(EventType.SENSOR);
		PropertyChangeEvent sample;
		do {
			sample = ((PropertyChangeRoutable)probe_.next(EventType.PROPERTY_CHANGE_ROUTABLE)).getEvent();
		} while (!sample.getPropertyName().equals(RealtimeDisplayData.SAMPLE_MSG));
		return (RealtimeDisplayData)sample.getNewValue();
	}

	@Test
	public void e_mouseDisplayCountsClicksAndWheelNotchesAndClearsOnC() throws Exception {
		select("Mouse Display");
		// Opens the mouse display window before its Left label is awaited.
		mgr_.route(new PropertyChangeRoutable(this, "Open", null, "true", "Mouse Display"));
		final JLabel left = (JLabel)await(label("Left"));
		final Container frame = SwingUtilities.getAncestorOfClass(Window.class, left);
		// The labels sit in a fixed order in the Left label's parent, and the test reads index 9
		// here and index 13 below, so it depends on that order.
		final Component value = left.getParent().getComponent(7 + 2);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// One left-button press and release at (50, 60) should count as one click.
				frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 50, 60, 1, false, MouseEvent.BUTTON1));
				frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_RELEASED, 0, 0, 50, 60, 1, false, MouseEvent.BUTTON1));
				// 3 notches down over the drawing panel
				Point p = SwingUtilities.convertPoint(((JFrame)frame).getContentPane().getComponent(1), 5, 5, frame);
				// Wheel rotation 3 with scroll amount 1, at a point inside content pane component
				// 1.
				frame.dispatchEvent(new MouseWheelEvent(frame, MouseEvent.MOUSE_WHEEL, 0, 0, p.x, p.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3));
			}
		});
		assertEquals("1", ((JLabel)value).getText());
		assertEquals("3", ((JLabel)left.getParent().getComponent(7 + 6)).getText());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Pressing C must reset the click count to 0.
				frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_C, 'c'));
			}
		});
		assertEquals("0", ((JLabel)value).getText());
		((Window)frame).dispose();
	}

	@Test
	public void g_virtualObjectWindowOpensAtTheFirstAttemptAfterTheDockedView() throws Exception {
		// By name order this runs after f_, so the window opens after the docked view has already
		// rendered.
		select("Virtual Object Window");
		mgr_.route(new PropertyChangeRoutable(this, "Open", null, "true", "Virtual Object Window"));
		for (int i = 0; i < 50 && !rendering(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000); // a failed open ends at once
		assertTrue(rendering());
		// After Close, rendering must stop within about 5 s.
		mgr_.route(new PropertyChangeRoutable(this, "Close", null, "true", "Virtual Object Window"));
		for (int i = 0; i < 50 && rendering(); i++) {
			Thread.sleep(100);
		}
		assertFalse(rendering());
	}

	@Test
	public void f_dockedVirtualObjectRendersAndStopsWhenThePanelIsLeft() throws Exception {
		select("Virtual Object");
		// A showing Frame Rate label with a number means the docked view is rendering.
		await(new Match() {
			public boolean is(Component c) {
				return c instanceof JLabel && c.isShowing() && String.valueOf(((JLabel)c).getText()).matches(".*Frame Rate: \\d+.*");
			}
		});
		select("FsrkPlayback");
		// Checked right after the 500 ms wait in select, so leaving the panel must stop rendering
		// by then.
		assertFalse(rendering());
		select("Virtual Object");
		for (int i = 0; i < 50 && !rendering(); i++) {
			Thread.sleep(100);
		}
		assertTrue(rendering());
		// Leaves the console on a panel without a 3D view for the tests that follow.
		select("FsrkPlayback");
	}

	@Test
	public void h_configureShowsOnlyTheFreeConfigurationWithoutAPassword() throws Exception {
		// Cleared so that only control events from this Configure dialog are read below.
		probe_.in_.clear();
		JMenu file = (JMenu)await(button("File"));
		click((AbstractButton)find(file.getPopupMenu(), new Match() {
			public boolean is(Component c) {
				return c instanceof AbstractButton && "Configure".equals(((AbstractButton)c).getText());
			}
		}));
		final JDialog dialog = (JDialog)await(new Match() {
			public boolean is(Component c) {
				return c instanceof JDialog && c.isShowing();
			}
		});
		// OK is clicked with no password entered.
		click((AbstractButton)find(dialog, button("OK")));
		StringBuilder shown = new StringBuilder();
		// Exactly three control events are read, in arrival order, and together they must name
		// each configuration once.
		for (int i = 0; i < 3; i++) {
			EventChannelControlEvent e = (EventChannelControlEvent)probe_.next(EventType.EVENT_CHANNEL_CONTROL);
			shown.append(e.getTarget()).append('=').append(e.getRequestType()).append(' ');
		}
		assertEquals("Basic=SHOW Advanced=HIDE Developer=HIDE ", shown.toString());
	}
}
