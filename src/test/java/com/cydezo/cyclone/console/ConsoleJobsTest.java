/*
 * Checks four console jobs in separate tests that share no state. The first checks which toolkit
 * configurations a user name and password open. The second checks that a help page loads with its
 * overview text and no ${footer} placeholder left in it. The third checks that the licence frame
 * enables OK only after the accept button is clicked, and the fourth that a text area wraps a long
 * value to the width of its scroll pane's viewport.
 */
package com.cydezo.cyclone.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.DriverUtilities;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.Test;

/**
 * The console's own jobs: the toolkit configurations, the help pages, the licence frame and
 * the panels' text areas.
 */
public class ConsoleJobsTest {

	/**
	 * Depth-first search for the first AbstractButton whose text equals the given text exactly. A
	 * button inside a nested container is found before that container's later siblings. It returns
	 * null when nothing matches, so a caller that uses the result at once fails with a
	 * NullPointerException on a missing button.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())) {
				return (AbstractButton)child;
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container)child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void onlyTheFreeConfigurationIsOpenWithoutAKey() {
		ToolkitPassword password = new ToolkitPassword();
		password.setUserName("someone");
		password.setPassword("1234abcd");
		// Of the three configurations, only Basic is expected to open for this user name and
		// password.
		assertTrue(password.checkPassword("Basic"));
		assertFalse(password.checkPassword("Advanced"));
		assertFalse(password.checkPassword("Developer"));
	}

	@Test
	public void helpPageIsShownWithItsHeaderFilledIn() throws Exception {
		HtmlHelpPanel help = new HtmlHelpPanel(DriverUtilities.getUri(HtmlHelpBrowser.class, "jar:file:!overview.html"));
		JEditorPane pane = (JEditorPane)help.getComponent();
		// The whole document text, from offset 0 to its length.
		String text = pane.getDocument().getText(0, pane.getDocument().getLength());
		assertTrue(text, text.contains("Overview"));
		assertFalse(text, text.contains("${footer}"));
	}

	@Test
	public void licenceOkIsEnabledOnlyAfterAccepting() {
		EulaFrame eula = new EulaFrame("license_lgpl_2_1.html", new java.io.File("target/eula.properties").getPath());
		try {
			// Both buttons are found by their exact text; OK must start disabled, and only the
			// accept button turns it on.
			AbstractButton ok = button(eula.getContentPane(), "ok");
			assertFalse(ok.isEnabled());
			button(eula.getContentPane(), "I accept the terms of the License Agreement").doClick();
			assertTrue(ok.isEnabled());
		} finally {
			// Disposing in finally closes the frame even when an assertion fails.
			eula.dispose();
		}
	}

	/** A panel's text area wraps a line longer than the area into its width. */
	@Test
	public void textAreaWrapsALongLine() {
		ControlPanelTextArea area = new ControlPanelTextArea(null, "Image Metadata", "", "textarea,4");
		JPanel panel = new JPanel();
		area.add(panel);
		// Index 1 of the panel is expected to be the scroll pane that add placed there, so
		// changing what add puts into the panel breaks this cast.
		JScrollPane pane = (JScrollPane)panel.getComponent(1);
		pane.setSize(200, 100);
		area.setFieldValue("Image Metadata: a line that is far longer than the two hundred pixels of the area");
		// Layout is run by hand because the panel is never shown; without it the viewport and the
		// area keep their old sizes.
		pane.doLayout();
		pane.getViewport().doLayout();
		// Equal widths mean the line longer than 200 pixels wrapped instead of widening the area
		// past the viewport.
		assertEquals(pane.getViewport().getWidth(), area.getWidth());
	}
}
