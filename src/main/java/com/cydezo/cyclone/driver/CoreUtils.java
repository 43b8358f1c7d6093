package com.cydezo.cyclone.driver;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small helpers shared by the driver and the test station states.
 */
public class CoreUtils {

	/**
	 * Never instantiated; the class only holds static helpers.
	 */
	private CoreUtils() {
	}

	/**
	 * Copies a file, replacing the destination.
	 * @param src Source file.
	 * @param dst Destination file.
	 * @throws IOException When either file cannot be used.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				// read returns -1 at end of file, which ends the loop; the 8192-byte buffer keeps
				// memory flat for any file size.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				// The output is closed in its own finally, so the input is still closed even if
				// closing the output throws.
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Tells whether an event is the press of the Enter key.
	 * @param event Any event.
	 * @return True only for a KEY_EVENT holding a KEY_PRESSED of VK_ENTER.
	 */
	public static boolean isEnterKey(Event event) {
		if (event == null || event.getType() != Event.EventType.KEY_EVENT) {
			return false;
		}
		// Any event typed KEY_EVENT must be a cyclone KeyEvent; another class with that type would
		// throw ClassCastException here.
		java.awt.event.KeyEvent key = ((KeyEvent)event).getEvent();
		// Releases and typed events are ignored, so a keystroke counts once; keyboard auto-repeat
		// can still send several presses.
		return key != null && key.getID() == java.awt.event.KeyEvent.KEY_PRESSED
				&& key.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER;
	}
}
