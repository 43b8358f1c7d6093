/*
 * Tests TrackingNumberState against a tracking file that each test writes to a temporary folder
 * with start=1, stop=3, warn=1 and a chosen next value. Helpers register devices in the context's
 * device collection, which the state reads, and read the file's "next" value back after the state
 * has run.
 */
package com.cydezo.megamouth.common;

import static org.junit.Assert.assertEquals;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.TestContext;
import com.cydezo.megamouth.core.status.ActionCode;
import com.cydezo.megamouth.core.status.CauseCode;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tracking numbers come from the tracking file: only passed, unnumbered devices take one, and the
 * file advances; an exhausted range is an error and leaves the file as it was.
 */
public class TrackingNumberStateTest {
	@Rule
	public TemporaryFolder tmp_ = new TemporaryFolder();

	private final TestContext context_ = new TestContext();
	/**
	 * TestContext puts the collection in its constructor, so this field can fetch it.
	 */
	private final DeviceUnderTestCollection devices_ =
			(DeviceUnderTestCollection) context_.getObject(DeviceUnderTestCollection.NAME);

	private File trackingFile(String next) throws Exception {
		File file = new File(tmp_.getRoot(), "tracking.properties");
		FileWriter writer = new FileWriter(file);
		writer.write("start=1\nstop=3\nwarn=1\nnext=" + next + "\n");
		writer.close();
		context_.getProperties().setProperty("common.trackingNumber.file", file.getPath());
		// The log path is used as a prefix for file names, so it needs the trailing separator to
		// place the logs inside the folder.
		context_.getProperties().setProperty("cts.path.log", tmp_.getRoot().getPath() + File.separator);
		return file;
	}

	private DeviceUnderTest device(String handle) {
		DeviceUnderTest dev = new FspDeviceUnderTest(handle, context_, DeviceIdentification.DEVICE_CLASS.LOOP);
		devices_.put(handle, dev);
		return dev;
	}

	private static String next(File file) throws Exception {
		Properties p = new Properties();
		FileReader reader = new FileReader(file);
		p.load(reader);
		reader.close();
		return p.getProperty("next");
	}

	@Test
	public void onlyPassedUnnumberedDevicesTakeTheNextNumber() throws Exception {
		File file = trackingFile("2");
		DeviceUnderTest fresh = device("a");
		DeviceUnderTest numbered = device("b");
		numbered.setTrackingNumber(77);
		DeviceUnderTest failed = device("c");
		failed.setTrackingNumber(55);
		// A cause and an action mark this device as failed; it is expected to end with 0 although
		// it had 55.
		failed.addCause(CauseCode.FRS_ERROR);
		failed.addAction(ActionCode.RETRY);

		assertEquals(FsmTransition.Normal, new TrackingNumberState().fsmEnter(context_));
		assertEquals(2, fresh.getTrackingNumber());
		assertEquals(77, numbered.getTrackingNumber());
		assertEquals(0, failed.getTrackingNumber());
		// Only the fresh device took a number, so "next" advances by one, from 2 to 3.
		assertEquals("3", next(file));
	}

	@Test
	public void exhaustedRangeIsAnError() throws Exception {
		// next=4 lies past stop=3, so the range is exhausted.
		File file = trackingFile("4");
		device("a");
		assertEquals(FsmTransition.Error, new TrackingNumberState().fsmEnter(context_));
		// The file is left unchanged after the error.
		assertEquals("4", next(file));
	}
}
