package com.cydezo.cyclone.console;

import java.util.Map;

import javax.swing.JMenu;

/** Represents a menu item for the console. */
public abstract class TalonConsoleMenu extends JMenu {

	/** Serialization support. */
	private static final long serialVersionUID = 2295585535622111715L;

	/**
	 * Public initializer for menu.
	 * 
	 * @param properties
	 *            Properties to load components with.
	 */
	public abstract void initMenu(TalonConsole console, Map<String, String> properties);

	/**
	 * Clean up when exiting.
	 */
	public abstract void cleanup();
}
