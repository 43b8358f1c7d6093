package com.cydezo.util.winExec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WinExec {
	private static Logger log_ = Logger.getLogger(WinExec.class.getName());

	// consumers of the process' stderr and stdout
	private StreamGobbler err_;
	private StreamGobbler out_;

	public StreamGobbler getErr() {
		return err_;
	}

	public StreamGobbler getOut() {
		return out_;
	}



	/*
	 * Assumes NONE of the cmdarray entries are null
	 */
	public int exec(String[] cmdarray, File dir, String outputFilename) {
		// return -9999 if the exec process don't succeed

		int exitCode = -9999;
		StringBuffer buf = new StringBuffer();
		for (String cmd : cmdarray) {
			buf.append(cmd);
			buf.append(" ");
		}		
		log_.info("Exec starting: " + buf.toString());


		// Only the program path is normalised to the platform separator; later arguments are
		// passed unchanged.
		cmdarray[0] = cmdarray[0].replace("/", File.separator);

		try {
			// stderr and stdout share this one stream, so their lines may interleave in the file.
			OutputStream fos = null;

			if (outputFilename != null) {
				fos = new FileOutputStream(outputFilename);
			}
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmdarray, null, dir);

			// Consume the output
			err_ = new StreamGobbler(proc.getErrorStream(), fos);
			// Both readers must run before waitFor, otherwise a child that fills a pipe would
			// never exit.
			out_ = new StreamGobbler(proc.getInputStream(), fos);

			err_.start();
			out_.start();

			// Wait for process to exit
			log_.fine("Exec waiting for exit");
			exitCode = proc.waitFor();

			// give the stream threads a chance to complete
			log_.fine("Exec waiting to join stream threads.");
			Thread.yield();
			// Waits at most 100 ms per thread; a reader still running is only logged, and its text
			// may be missing from the file or from getErr/getOut.
			err_.join(100);
			out_.join(100);

			if (err_.isAlive() || out_.isAlive()) {
				// dump str that identifies which thread is still alive
				String str = (err_.isAlive() ? "stderr " : "") + (out_.isAlive() ? "stdout " : "");
				log_.warning("StreamGobbler threads are still active: " + str);
			}
			log_.fine("Close streams.");
			Thread.yield();

			log_.fine("exitCode: " + exitCode);

			// Closed only on the normal path; an exception after the file is opened leaves it
			// unclosed.
			if (fos != null) {
				fos.flush();
				fos.close();
			}
			log_.fine("Exec returning");
		} catch (InterruptedException t) {
			log_.log(Level.WARNING, "InterruptedException in exec", t);
		} catch (IOException t) {
			log_.log(Level.WARNING, "IOException in exec", t);
		}
		// Stays -9999 when the process could not start or the wait was interrupted.
		return exitCode;
	}
}
