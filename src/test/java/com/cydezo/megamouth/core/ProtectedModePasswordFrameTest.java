/*
 * Checks the protected-mode password window in two ways. The demo started through main must close
 * when Cancel is clicked. A window built with settings that hold a password must run its
 * ApplicationControlRunnable when OK is clicked with that password typed in. Buttons are found
 * through the shared depth-first helper and clicked on the event dispatch thread.
 */
package com.cydezo.megamouth.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The password demo's Cancel closes its window.
 */
public class ProtectedModePasswordFrameTest {

	@Test
	public void demoCancelClosesTheWindow() throws Exception {
		// main gives back no handle to its window, so the frame is looked up among all frames.
		ProtectedModePasswordFrame.main(new String[0]);
		ProtectedModePasswordFrame frame = null;
		// Frame.getFrames also returns frames that are already disposed, so only displayable ones
		// are taken; the last one found wins.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof ProtectedModePasswordFrame && f.isDisplayable()) {
				frame = (ProtectedModePasswordFrame) f;
			}
		}
		final JButton cancel = button(frame, "Cancel");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				cancel.doClick();
			}
		});
		// A hidden frame stays displayable, so this passes only if Cancel disposed the window.
		assertFalse(frame.isDisplayable());
	}

	/** OK with the password that the station's settings hold runs the task. */
	@Test(timeout = 10000)
	public void okRunsTheTaskWithThePasswordOfTheSettings() throws Exception {
		MegamouthProperties properties = new CoreProperties();
		properties.loadDevice(MegamouthProperties.INVALID_DEVICE);
		properties.setProperty("cts.protectedMode.password", "Station7");
		// A one-element array lets the anonymous runnable record that it was called.
		final boolean[] ran = new boolean[1];
		final ProtectedModePasswordFrame frame = new ProtectedModePasswordFrame(properties,
				"mm.ui.login.maintenance.title", new ApplicationControlRunnable() {
					@Override
					public void run() {
						ran[0] = true;
					}

					@Override
					public void cancel() {
					}
				});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The password field is expected at index 1 of the first component in the content
				// pane, so changing that layout breaks the cast.
				JPasswordField field = (JPasswordField) ((Container) frame.getContentPane().getComponent(0)).getComponent(1);
				field.setText("Station7");
				button(frame, "OK").doClick();
			}
		});
		// Checked right after invokeAndWait, so the task must have run during the OK click itself.
		assertTrue(ran[0]);
		frame.dispose();
	}

	/** The button with the given text inside the container, or null. */
	static JButton button(Container container, String text) {
		// Children are searched before the later siblings of their container. Only JButton
		// matches, not other kinds of AbstractButton.
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText())) {
				return (JButton) c;
			}
			if (c instanceof Container) {
				JButton b = button((Container) c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
