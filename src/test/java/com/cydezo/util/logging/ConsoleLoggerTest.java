/*
 * Checks that a logger from ConsoleLogger.getLogger writes its records into the stream it was
 * given and not to any handler on the root logger, and that System.err can still be written
 * afterwards. The test swaps in its own System.err and adds a capturing root handler, then
 * restores both in the finally block whether or not an assertion fails.
 */
package com.cydezo.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.Test;

/**
 * A console logger writes to its own stream only (not to the root handlers) and leaves System.err
 * open.
 */
public class ConsoleLoggerTest {

	@Test
	public void loggerWritesToItsStreamOnlyAndSystemErrStaysOpen() {
		PrintStream err = System.err;
		PrintStream testErr = new PrintStream(new ByteArrayOutputStream());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream rootOut = new ByteArrayOutputStream();
		StreamHandler root = new StreamHandler(rootOut, new SimpleFormatter());
		// Any record that propagates up to the root logger would land in rootOut through this
		// handler.
		Logger.getLogger("").addHandler(root);
		// A private System.err lets the test see whether the logger closes it, without touching
		// the real error stream.
		System.setErr(testErr);
		try {
			ConsoleLogger.getLogger(new PrintStream(out)).info("to the stream");
			testErr.print("still open");
			// A PrintStream that has been closed fails the print above and then reports true here,
			// so false means System.err is still open.
			assertFalse(testErr.checkError());
		} finally {
			System.setErr(err);
			Logger.getLogger("").removeHandler(root);
		}
		// StreamHandler buffers its output, so it must be flushed before rootOut is read, or an
		// empty string would prove nothing.
		root.flush();
		assertEquals("", rootOut.toString());
		// The captured text is used as the failure message, so a failure shows what was actually
		// written.
		assertTrue(out.toString(), out.toString().contains("to the stream"));
	}
}
