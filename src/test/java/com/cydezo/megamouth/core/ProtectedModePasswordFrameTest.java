package com.cydezo.megamouth.core;

import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The password demo's Cancel closes its window.
 */
public class ProtectedModePasswordFrameTest {

	@Test
	public void demoCancelClosesTheWindow() throws Exception {
		ProtectedModePasswordFrame.main(new String[0]);
		ProtectedModePasswordFrame frame = null;
		// Keeps a frame still displayable, passing over frames already disposed.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof ProtectedModePasswordFrame && f.isDisplayable()) {
				frame = (ProtectedModePasswordFrame) f;
			}
		}
		final JButton cancel = button(frame, "Cancel");
		// invokeAndWait returns after the click on the event thread, so the assertion sees its
		// result.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				cancel.doClick();
			}
		});
		assertFalse(frame.isDisplayable());
	}

	/** The button with the given text inside the container, or null. */
	static JButton button(Container container, String text) {
		// Depth first; the first button with that text wins.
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
