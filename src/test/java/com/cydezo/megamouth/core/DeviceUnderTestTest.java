/*
 * Checks that a device's summary line is written to SUMMARY.log and PASS.log under the same log
 * path prefix as its device logs.
 */
package com.cydezo.megamouth.core;

import static org.junit.Assert.assertEquals;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.megamouth.common.FspDeviceUnderTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The summary logs take the log path as the device logs do.
 */
public class DeviceUnderTestTest {
	@Rule
	public TemporaryFolder tmp_ = new TemporaryFolder();

	@Test
	public void summaryLogsShareTheDeviceLogPath() throws Exception {
		// The test log is static and shared between devices, so it is closed first to start from
		// no open log.
		DeviceUnderTest.closeTestLog();
		TestContext context = new TestContext();
		// The file names are appended to the prefix, so this gives line1-SUMMARY.log.
		String logPath = tmp_.getRoot().getPath() + File.separator + "line1-";
		context.getProperties().setProperty("cts.path.log", logPath);
		context.getProperties().setProperty("cts.device.summaryLog", "true");
		DeviceUnderTest dev = new FspDeviceUnderTest("h", context, DeviceIdentification.DEVICE_CLASS.LOOP);
		dev.setTrackingNumber(42);
		dev.close();
		// Closing again ends the log before its files are read.
		DeviceUnderTest.closeTestLog();

		String line = new String(Files.readAllBytes(new File(logPath + "SUMMARY.log").toPath())).trim();
		// The tracking number is padded to ten digits: 42 becomes 0000000042.
		assertEquals("0000000042: PASS     ==> TIMESTAMP = " + dev.getLogTimeStamp(), line);
		assertEquals(line, new String(Files.readAllBytes(new File(logPath + "PASS.log").toPath())).trim());
	}
}
