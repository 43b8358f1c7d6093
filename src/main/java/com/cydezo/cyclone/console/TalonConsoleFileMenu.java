/*
 * Builds the console's File menu, binding each item's click to a request on the console given to
 * initMenu. Hide asks the console for a HIDE application-control event, while Disable All and Exit
 * both ask it for the same EXIT event. Each request goes out only when the console has been linked
 * to a consumer; otherwise the click does nothing. cleanup clears the item and console references
 * that initMenu set.
 */
package com.cydezo.cyclone.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JMenuItem;

/**
 * File menu for the console.
 */
public class TalonConsoleFileMenu extends TalonConsoleMenu {

	// --- Fields ---

	/** Serialization support. */
	private static final long serialVersionUID = 4526494062916952188L;

	/** Console for this menu. */
	private TalonConsole console_ = null;
	
	// Menu components.
	private JMenuItem menuHide_;
	private JMenuItem menuDisableAll_;
	private JMenuItem menuExit_;

	/**
	 * Public initializer for menu.
	 * 
	 * @param properties
	 *            Properties to load components with.
	 */
	@Override
	public void initMenu(TalonConsole console, Map<String, String> properties) {
		
		// Kept in a field because the anonymous listeners read it at click time rather than
		// capturing the parameter.
		console_ = console;
		
		setMnemonic('f');
		setText("File");

		menuHide_ = new JMenuItem();
		menuDisableAll_ = new JMenuItem();
		menuExit_ = new JMenuItem();

		menuHide_.setMnemonic('h');
		menuHide_.setText("Hide");
		menuHide_.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				console_.applicationHide();
			}
		});
		add(menuHide_);

		menuDisableAll_.setMnemonic('d');
		menuDisableAll_.setText("Disable All");
		menuDisableAll_.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				console_.applicationClose();
			}
		});
		add(menuDisableAll_);

		menuExit_.setMnemonic('x');
		menuExit_.setText("Exit");
		menuExit_.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				console_.applicationClose();
			}
		});
		add(menuExit_);
	}

	/**
	 * Clean up when exiting.
	 */
	@Override
	public void cleanup() {
		menuHide_ = null;
		menuDisableAll_ = null;
		menuExit_ = null;
		console_ = null;
	}
}
