package com.cydezo.util.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * A console logger writes to its own stream and leaves System.err open.
 */
public class ConsoleLoggerTest {

	@Test
	public void loggerWritesToItsStreamAndSystemErrStaysOpen() {
		PrintStream err = System.err;
		PrintStream testErr = new PrintStream(new ByteArrayOutputStream());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(testErr);
		try {
			ConsoleLogger.getLogger(new PrintStream(out)).info("to the stream");
			testErr.print("still open");
			assertFalse(testErr.checkError());
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString(), out.toString().contains("to the stream"));
	}
}
