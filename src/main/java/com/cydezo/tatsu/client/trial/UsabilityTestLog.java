package com.cydezo.tatsu.client.trial;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Line format: "# " for a comment, "! name = value" for a variable, and "<marker> <ms since open>,
 * <data>" for timed events. The markers are '-' mouse position, '+' target, '@' mouse event and
 * '^' frame event.
 */
public class UsabilityTestLog {
			// A utility class that manages all the information for user studies.
			// Information includes all the mouse movement, user and client actions, etc.
			// This class logs the information to a file typically.
			private long startTime_;
			private String filename_;
			private PrintWriter out_;

			private Logger log_ = Logger.getLogger(UsabilityTestLog.class.getName());

			/**
			* Log file.
			*/
			public UsabilityTestLog(String filename) {
							filename_ = filename;
							// A failed open is logged rather than thrown. out_ then stays null and
							// every line goes to the logger instead.
							try {
											open(filename_);
							} catch (IOException e) {
											log_.log(Level.WARNING, "Could not open file: " + filename, e);
							}
			}

			private void open(String filename) throws IOException {
							File f = new File(filename);
							out_ = new PrintWriter(new FileWriter(f));
							// Elapsed event times use nanoTime. Wall-clock time is used only for
							// the start and stop stamps.
							startTime_ = System.nanoTime();

							Timestamp ts = new Timestamp(System.currentTimeMillis());
							addComment("UsabilityTestLog");
							addVariable("startTime", ts.toString());
			}

			public void close() {
							Timestamp ts = new Timestamp(System.currentTimeMillis());
							// stopTime is written before the writer is closed so it lands in the
							// file.
							addVariable("stopTime", ts.toString());
							if (out_ != null) {
											out_.close();
							}
			}

			public void addVariable(String name, String value) {
							println("! " + name + " = " + value);
			}

			private void println(String line) {
							if (out_ == null) {
											// No log file could be opened, so just log to current log
											log_.info(line);
							} else {
											out_.println(line);
							}
			}

			public void addComment(String comment) {
							println("# " + comment);
			}

			public void addMousePosition(int x, int y) {
							addTimeEvent('-', x + ", " + y);
			}

			private void addTimeEvent(char marker, String str) {
							long currentTime = System.nanoTime() - startTime_;
							// Nanoseconds are converted to fractional milliseconds, so 1,500,000
							// ns becomes 1.5.
							double currentTimeMs = (double) currentTime * 1e-6;
							String line = marker + " " + currentTimeMs + ", " + str;
							if (out_ == null) {
											// No log file could be opened, so just log to current log
											log_.info(line);
							} else {
											out_.println(line);
							}
			}

			public void addTargetEvent(int x, int y, String targetInfoAndSuccess) {
							addTimeEvent('+', x + ", " + y + ", " + targetInfoAndSuccess);
			}

			public void addMouseEvent(String event) {
							addTimeEvent('@', event);
			}

			public void addUserFrameEvent(String event) {
							addTimeEvent('^', event);
			}
}
