package com.cydezo.megamouth.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.Driver;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventChannelManager.XmlParser;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.jfreespace.sim.SimDevice;
import com.cydezo.jfreespace.sim.SimWorld;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The station of the "Test Station" configuration, joined as the program joins it, tests the
 * simulated handheld SimDevice-1; with the device removed it takes the error path; M asks for the
 * password and Cancel returns to the prompt; ESC closes the channel. The station's folder is a
 * temporary one.
 */
public class CoreTestStationTest {
	@Rule
	public TemporaryFolder tmp_ = new TemporaryFolder();

	/**
	 * Static because properties() is static and is reached from Station's no-argument constructor;
	 * each test sets it before building a station.
	 */
	private static File dir_;

	/** The station with its folder in the test's temporary folder. */
	public static class Station extends CoreTestStation {
		/**
		 * Read by awaitState from the test thread; volatile makes the newest station visible
		 * there.
		 */
		static volatile Station last_;

		public Station() {
			last_ = this;
		}

		@Override
		public MegamouthProperties getNewProperties() {
			return properties(true);
		}

		String stateName() {
			FsmStateInterface state = getCurrentState();
			return state == null ? "" : state.getClass().getSimpleName();
		}
	}

	/** Station properties in the temporary folder; the prompt setting is replaced once loaded. */
	static MegamouthProperties properties(final boolean prompt) {
		CoreProperties properties = new CoreProperties() {
			@Override
			public String loadDevice(String deviceName) {
				String device = super.loadDevice(deviceName);
				// Set after super.loadDevice so the value loaded from the file cannot replace it.
				setProperty("cts.station.device.prompt", Boolean.toString(prompt));
				return device;
			}
		};
		properties.setProperty("fsm.path.app", dir_.getPath() + File.separator);
		return properties;
	}

	/**
	 * Per device: data mode, packet select, operating mode, format select, frame flags; tearDown
	 * restores them by that index.
	 */
	private final Map<SimDevice, int[]> modes_ = new HashMap<SimDevice, int[]>();

	@Before
	public void setUp() {
		for (SimDevice d : SimWorld.getDevices()) {
			modes_.put(d, new int[] {d.getDataMode(), d.getPacketSelect(), d.getOperatingMode(), d.getFormatSelect(),
					d.getFrameFlags()});
		}
	}

	@After
	public void tearDown() {
		// The station's status window handler goes with its window.
		Logger logger = Logger.getLogger(MegamouthTestStation.class.getName());
		// Every handler on that logger is removed, not only the station's.
		for (Handler handler : logger.getHandlers()) {
			logger.removeHandler(handler);
		}
		// The simulated devices start from their shipped records and modes again.
		for (SimDevice device : SimWorld.getDevices()) {
			// Records are dropped on both the dongle and the handheld side.
			device.getDestination(SimDevice.DEST_DONGLE).getState().remove("frs.records");
			device.getDestination(SimDevice.DEST_HANDHELD).getState().remove("frs.records");
			int[] mode = modes_.get(device);
			device.setDataMode(mode[0]);
			device.setPacketSelect(mode[1]);
			device.setOperatingMode(mode[2]);
			device.setFormatSelect(mode[3]);
			device.setFrameFlags(mode[4]);
		}
	}

	@Test
	public void promptSettingOfThePropertyFileIsRead() throws Exception {
		dir_ = tmp_.getRoot();
		CoreTestStation station = new CoreTestStation() {
			@Override
			public MegamouthProperties getNewProperties() {
				return properties(false);
			}
		};
		station.getUi().dispose();
		// With the prompt off no device type is chosen and nothing is saved.
		assertNull(station.getProperties().getProperty(MegamouthTestStation.DEVICE_NAME_PROPERTY));
		assertFalse(new File(dir_, "station/core.config.properties").exists());
	}

	@Test
	public void savedDeviceTypeIsOfferedFirst() throws Exception {
		dir_ = tmp_.getRoot();
		File saved = new File(dir_, "station/core.config.properties");
		saved.getParentFile().mkdir();
		Files.write(saved.toPath(), (MegamouthTestStation.DEVICE_NAME_PROPERTY + "=Other\n").getBytes());
		MegamouthProperties properties = properties(true);
		// INVALID_DEVICE leaves the saved "Other" in place of a choice.
		properties.loadDevice(MegamouthProperties.INVALID_DEVICE);
		assertEquals("Other", properties.getProperty(MegamouthTestStation.DEVICE_NAME_PROPERTY));
	}

	@Test
	public void cycleErrorPathAndHotKeys() throws Exception {
		dir_ = tmp_.getRoot();
		File xml = tmp_.newFile("station.xml");
		FileWriter writer = new FileWriter(xml);
		writer.write("<configuration><instance name=\"TestStation\""
				+ " subscriber=\"megamouth.core.CoreTestStationTest$Station\" panel=\"null\"/></configuration>");
		writer.close();
		XmlParser parser = new XmlParser();
		for (String file : new String[] {"config.xml", "config-device.xml", "config-frs.xml", "config-station.xml"}) {
			parser.load(Driver.class.getResource(file).toString());
		}
		// The station file is loaded after the configurations it joins.
		parser.load(xml.toURI().toString());
		EventChannelManager manager = new EventChannelManager(false);
		manager.instantiate(parser.getConfigs().get("Test Station"), parser);
		manager.enableDefaults();
		manager.start();

		// Pass: two Enters start the cycle; the summary gets the device's line.
		Station station = awaitState(null, "WaitOnEnterState");
		// the first start saves the chosen device type
		assertTrue(new File(dir_, "station/core.config.properties").exists());
		press(station, KeyEvent.VK_ENTER);
		awaitState(station, "LoadDeviceState");
		press(station, KeyEvent.VK_ENTER);
		awaitState(station, "UnLoadDeviceState");
		File summary = new File(dir_, "station/log/SUMMARY.log");
		List<String> lines = Files.readAllLines(summary.toPath());
		// The summary line may be written after the state changes, so this polls up to 5 s.
		for (int i = 0; i < 50 && lines.isEmpty(); i++) {
			Thread.sleep(100);
			lines = Files.readAllLines(summary.toPath());
		}
		assertEquals(1, lines.size());
		// A ten-digit tracking number, PASS padded by five spaces, then a timestamp of eight
		// digits, a dash and six digits.
		assertTrue(lines.get(0), lines.get(0).matches("\\d{10}: PASS {5}==> TIMESTAMP = \\d{8}-\\d{6}"));

		// Error: the handheld leaves before loading starts.
		press(station, KeyEvent.VK_ENTER);
		awaitState(station, "LoadDeviceState");
		SimDevice handheld = null;
		for (SimDevice device : SimWorld.getDevices()) {
			if (device.getHandle().equals("SimDevice-1")) {
				handheld = device;
			}
		}
		// The handheld stays away long enough for the Enter below to hit the error; the 500 ms
		// pause lets its removal be seen first.
		handheld.reenumerate(null, 3000);
		Thread.sleep(500);
		press(station, KeyEvent.VK_ENTER);
		awaitState(station, "ErrorState");
		press(station, KeyEvent.VK_ENTER);
		awaitState(station, "LoadDeviceState");

		// M asks for the password; Cancel returns to the prompt.
		press(station, KeyEvent.VK_M);
		ProtectedModePasswordFrame login = null;
		for (int i = 0; i < 50 && login == null; i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames()) {
				if (f instanceof ProtectedModePasswordFrame && f.isVisible()) {
					login = (ProtectedModePasswordFrame) f;
				}
			}
		}
		// The station window is disabled while the password window is up.
		assertFalse(station.getUi().isEnabled());
		final JButton cancel = ProtectedModePasswordFrameTest.button(login, "Cancel");
		// The click runs on the event thread, and invokeAndWait returns only once it has.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				cancel.doClick();
			}
		});
		awaitState(station, "WaitOnEnterState");
		assertTrue(station.getUi().isEnabled());

		// ESC closes the station's channel.
		press(station, KeyEvent.VK_ESCAPE);
		// The event channel reads null once closed; this polls up to 5 s.
		for (int i = 0; i < 50 && manager.getEventChannel() != null; i++) {
			Thread.sleep(100);
		}
		assertNull(manager.getEventChannel());
		station.getUi().dispose();
		// The handheld is back before the next test.
		Thread.sleep(3000);
	}

	/** A key pressed in the station window. */
	private static void press(Station station, int key) {
		// Listeners are called directly on the test thread, so the key is handled before press
		// returns.
		KeyEvent event = new KeyEvent(station.getUi(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
				KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : station.getUi().getKeyListeners()) {
			listener.keyPressed(event);
		}
	}

	/** Waits up to 30 s for the station (the newest when null) to be in the named state. */
	private static Station awaitState(Station station, String state) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			// With no station given, last_ is read again each pass, so a station built meanwhile
			// is found.
			Station s = (station == null) ? Station.last_ : station;
			if (s != null && s.stateName().equals(state)) {
				return s;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Station not in " + state);
	}
}
