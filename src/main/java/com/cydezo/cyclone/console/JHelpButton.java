/*
 * A flat button drawn as just its help icon.
 */
package com.cydezo.cyclone.console;

import com.cydezo.cyclone.driver.DriverUtilities;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class JHelpButton extends JButton
{
	private static final long serialVersionUID = -4571327168140031832L;

	private static final String FILENAME = "jar:file:!question.gif";

	/**
	 * The icon is loaded once, during class initialisation, so every help button shares this same
	 * icon instance.
	 */
	private static final ImageIcon ICON = DriverUtilities.createImageIcon(
			JHelpButton.class, FILENAME, "Help");

	public JHelpButton()
	{
		super(ICON);

		// Show only the icon, without button decorations
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
	}
}
