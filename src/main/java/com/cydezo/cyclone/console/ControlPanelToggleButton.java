/*
 * Shows a boolean as a toggle button labelled with its name, and sends the new state to the parent
 * ControlPanel as "true" or "false" on each click.
 */
package com.cydezo.cyclone.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A Panel field for displaying a toggle button
 */
public class ControlPanelToggleButton extends JToggleButton implements
			ControlPanelField
{
	private static final long serialVersionUID = 1L;

	public ControlPanelToggleButton(ControlPanel parent, String name,
								String value)
	{
		setFieldValue(value);
		setText(name);
		parent_ = parent;
		name_ = name;

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				actionListener(evt);
			}
		});
	}

	public void add(JPanel parent)
	{
		parent.add(new JLabel(" "));
		parent.add(this);
		parent.add(new JLabel(" "));
	}

	public void setFieldValue(String value)
	{
		// Only the exact lowercase string "true" selects the button; "TRUE", "yes" or any other
		// value clears it.
		if (value.equals("true")) {
			setSelected(true);
		} else {
			setSelected(false);
		}
	}

	public void actionListener(ActionEvent evt)
	{
		// Send set property command
		String send = Boolean.toString(isSelected());
		parent_.setProperty(name_, send);

	}

	private final ControlPanel parent_;
	private final String name_;
}
