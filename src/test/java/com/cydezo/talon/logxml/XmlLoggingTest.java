/*
 * Tests the manual test coordinator's device ID query, the XML sensor logger and reading the
 * logger's file back. A probe on the channel pushes events as a device or FRS manager would, and
 * queues what it sees: Status texts, "connected", or the type of other events. Each step therefore
 * waits on the next queued item with a 5 s timeout. Two tests answer the coordinator's FRS
 * requests by hand. One runs the simulated device with a real FRS manager and logger end to end
 * and parses the written file, and one checks that a logger with an unusable directory still
 * passes the test events on.
 */
package com.cydezo.talon.logxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.ConnectionStatusEvent;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.sensor.AccelerometerSensor;
import com.cydezo.cyclone.events.sensor.RotationalSensor;
import com.cydezo.cyclone.events.sensor.SensorEvent;
import com.cydezo.cyclone.events.sensor.TemperatureSensor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.dodonpa.frs.FrsBaseRecord;
import com.cydezo.dodonpa.frs.FrsManager;
import com.cydezo.dodonpa.frs.FrsManagerResponseEvent;
import com.cydezo.dodonpa.frs.FrsRecordType;
import com.cydezo.dodonpa.frs.FrsResponseStatus;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.fsp.jfreespaceAccess.JFreespaceDeviceSupplier;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The manual test coordinator queries the simulated device, drives the XML sensor logger, and
 * CalibrationXml loads the file back.
 */
public class XmlLoggingTest {

	/** Pushes events onto the channel; records status texts, connection and FRS requests. */
	static class Probe implements PushProcessor {
		PushConsumer channel_;
		/**
		 * One queue holds both strings and EventType values; assertions compare with equals, so
		 * order and exact text both matter.
		 */
		final BlockingQueue<Object> seen_ = new LinkedBlockingQueue<Object>();
		/**
		 * Supplying every type lets the probe push identification, response and sensor events
		 * alike.
		 */
		public EventType[] getEventsSupplied() { return EventType.values(); }
		public EventType[] getEventsDesired() {
			return new EventType[] {EventType.PROPERTY_CHANGE_ROUTABLE, EventType.CONNECTION_STATUS, EventType.FRS_MANAGER_CMD};
		}
		public void push(Event event) {
			if (event instanceof PropertyChangeRoutable) {
				PropertyChangeEvent evt = ((PropertyChangeRoutable) event).getEvent();
				// Only the property named "Status", capital S, is kept; other routed changes are
				// dropped.
				if (evt.getPropertyName().equals("Status")) seen_.add(evt.getNewValue());
			} else if (event instanceof ConnectionStatusEvent) {
				// A connection status that is not connected is dropped; only a connect adds an
				// item.
				if (((ConnectionStatusEvent) event).isDeviceConnected()) seen_.add("connected");
			} else {
				// Anything else delivered, here the FRS manager commands, is recorded by its type
				// alone.
				seen_.add(event.getType());
			}
		}
		public void link(PushConsumer consumer) { channel_ = consumer; }
		public void unlink() { }
		public void propertyChange(PropertyChangeEvent evt) { }

		/**
		 * Fails the test on a 5 s timeout rather than returning null, so callers can compare the
		 * result directly.
		 */
		Object next() throws InterruptedException {
			Object o = seen_.poll(5, TimeUnit.SECONDS);
			assertNotNull(o);
			return o;
		}
	}

	/**
	 * Calls the target's propertyChange directly, with the test class as source and a null old
	 * value, so each setting takes effect before set returns.
	 */
	static void set(Object target, String name, String value) {
		((java.beans.PropertyChangeListener) target).propertyChange(new PropertyChangeEvent(XmlLoggingTest.class, name, null, value));
	}

	/** Starts Query Device ID for a handheld; returns the probe once the SCD_ACTIVE record is asked for. */
	static Probe queryHandheldId(EventChannel channel) throws Exception {
		// The probe is subscribed before the coordinator, so it is linked and listening before the
		// query starts.
		Probe probe = new Probe();
		channel.subscribeObject(probe);
		ManualTestCoordinator coordinator = new ManualTestCoordinator();
		channel.subscribeObject(coordinator);

		set(coordinator, "Query Device ID", "true");
		// Device class 2 with serial "77", pushed as an identification event; the coordinator
		// answers with an FRS command, which is the first queued item.
		DeviceIdentification loop = new DeviceIdentification();
		loop.setDeviceClass(2);
		loop.setDeviceSerialNumber("77");
		probe.channel_.push(new HidDeviceIdentificationEvent(loop));
		assertEquals(EventType.FRS_MANAGER_CMD, probe.next());
		return probe;
	}

	/** Answers the DCD request and expects the query to end ready. */
	static void answerDcd(Probe probe) throws Exception {
		// The second FRS command is answered with a successful DCD record of two words, after
		// which the coordinator reports that it is ready.
		assertEquals(EventType.FRS_MANAGER_CMD, probe.next());
		FrsBaseRecord dcd = new FrsBaseRecord(FrsRecordType.DCD, new int[] {0x00010002, 4});
		probe.channel_.push(new FrsManagerResponseEvent(FrsTargetDevice.LOOP, FrsResponseStatus.SUCCESS, dcd));
		assertEquals("Device ID update successful: ready to begin test.", probe.next());
	}

	@Test
	public void manualTestOfTheSimulatedDeviceIsLoadedBack() throws Exception {
		EventChannel channel = new EventChannel();
		Probe probe = new Probe();
		channel.subscribeObject(probe);
		JFreespaceDeviceSupplier device = new JFreespaceDeviceSupplier();
		set(device, "autodetect", "true");
		// this handheld's DCD record is empty: the query warns and still ends ready
		set(device, "filter", "handle=SimDevice-2");
		channel.subscribeObject(device);
		// Waits for the simulated device to connect before the FRS manager and logger are added.
		assertEquals("connected", probe.next());
		channel.subscribeObject(new FrsManager());
		XmlSensorLogger xml = new XmlSensorLogger();
		File dir = Files.createTempDirectory("xmllog").toFile();
		set(xml, "outDir", dir.getPath());
		channel.subscribeObject(xml);
		ManualTestCoordinator coordinator = new ManualTestCoordinator();
		channel.subscribeObject(coordinator);
		// Clears items queued during setup so the loop below sees only the query's output.
		probe.seen_.clear();

		set(coordinator, "Query Device ID", "true");
		Object status;
		// Skips items, including any warning, until a status starting with "Device ID", then
		// requires it to be the success text.
		do {
			status = probe.next();
		} while (!(status instanceof String && ((String) status).startsWith("Device ID")));
		assertEquals("Device ID update successful: ready to begin test.", status);

		set(coordinator, "Test Title", "cube1");
		set(coordinator, "Position Command", "up");
		set(coordinator, "Start/Stop", "true");
		// Five GEN1 events with ids 1 to 5; for example, i = 3 gives an accelerometer of {3, 6,
		// 1000} and a rotation of {0, -3, 3}.
		for (int i = 1; i <= 5; i++) {
			SensorEvent e = new SensorEvent(SensorEvent.GEN1, i);
			e.addSensor(new AccelerometerSensor("A", new long[] {i, 2 * i, 1000}));
			e.addSensor(new RotationalSensor("R", new long[] {0, -i, 3}, null));
			e.addSensor(new TemperatureSensor("T", 25));
			probe.channel_.push(e);
		}
		set(coordinator, "Start/Stop", "false");
		// Drains items until the completion text; next fails the test if it never arrives within 5
		// s of the last item.
		while (!"Test completed!".equals(probe.next())) { }
		// the test end follows the status; let the logger close the file before the channel goes
		final CountDownLatch done = new CountDownLatch(1);
		channel.execute(new Runnable() { public void run() { done.countDown(); } });
		done.await(5, TimeUnit.SECONDS);
		channel.finalizeChannel();

		// The test title ends the file name, and exactly one such file is expected in the fresh
		// directory.
		File[] files = dir.listFiles((d, n) -> n.endsWith("_cube1.xml"));
		assertEquals(1, files.length);
		CalibrationContainer loaded = new CalibrationXml().load(files[0].getPath());
		assertEquals("40002", files[0].getName().substring(5, 10));
		// One trial with one position whose command joins manual and the position sent, holding
		// the five samples pushed while the test ran.
		assertEquals(1, loaded.trialSize());
		assertEquals(1, loaded.trialGet(0).positionSize());
		assertEquals("manual:up", loaded.trialGet(0).positionGet(0).getCommand());
		assertEquals(5, loaded.trialGet(0).positionGet(0).sampleSize());
		assertNotNull(loaded.getCalibrationResult());
	}

	@Test
	public void dcdStepWorksWithoutAnScdActiveRecord() throws Exception {
		EventChannel channel = new EventChannel();
		Probe probe = queryHandheldId(channel);
		// An empty SCD_ACTIVE read with no record makes the coordinator warn and still go on to
		// the DCD step.
		probe.channel_.push(new FrsManagerResponseEvent(FrsTargetDevice.LOOP, FrsResponseStatus.READ_RECORD_EMPTY, null));
		assertEquals("Warning: device has no calibration record.", probe.next());
		answerDcd(probe);
		channel.finalizeChannel();
	}

	@Test
	public void scdStepAcceptsAnOriginalGen3Record() throws Exception {
		EventChannel channel = new EventChannel();
		Probe probe = queryHandheldId(channel);
		// SCD_ACTIVE of version 1 (original gen3): 260 bytes, zero floats, checksum word
		int[] scd = new int[65];
		// The last word is the negation of the first and the others are zero, so the 65 words sum
		// to zero.
		scd[0] = 0x00010104;
		scd[64] = -0x00010104;
		probe.channel_.push(new FrsManagerResponseEvent(FrsTargetDevice.LOOP, FrsResponseStatus.SUCCESS, new FrsBaseRecord(FrsRecordType.SCD_ACTIVE, scd)));
		answerDcd(probe);
		channel.finalizeChannel();
	}

	@Test
	public void loggerThatCannotOpenItsFileLetsTheTestEventsPass() throws Exception {
		EventChannel channel = new EventChannel();
		XmlSensorLogger xml = new XmlSensorLogger();
		set(xml, "outDir", new File(Files.createTempDirectory("xmllog").toFile(), "missing").getPath());
		channel.subscribeObject(xml);
		// subscribed after the logger: gets the test events once the logger is done with them
		Probe after = new Probe() {
			public EventType[] getEventsDesired() {
				return new EventType[] {EventType.PROPERTY_CHANGE_ROUTABLE, EventType.TEST_STATUS, EventType.MANUAL_POSITION};
			}
			public void push(Event event) {
				if (!(event instanceof PropertyChangeRoutable)) seen_.add(event.getType());
				else if (((PropertyChangeRoutable) event).getEvent().getPropertyName().equals("status")) seen_.add(((PropertyChangeRoutable) event).getEvent().getNewValue());
			}
		};
		channel.subscribeObject(after);
		ManualTestCoordinator coordinator = new ManualTestCoordinator();
		channel.subscribeObject(coordinator);

		set(coordinator, "Query Mode", "Allow No Query");
		set(coordinator, "Start/Stop", "true");
		// Expected order: test status, then manual position, then the logger's failure status,
		// showing the first two passed the logger before it reported.
		assertEquals(EventType.TEST_STATUS, after.next());
		assertEquals(EventType.MANUAL_POSITION, after.next());
		assertTrue(((String) after.next()).startsWith("Could not open: "));
		channel.finalizeChannel();
	}
}
