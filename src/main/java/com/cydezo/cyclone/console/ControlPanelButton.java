/*
 * A field shown as a push button labelled with the property name. Every click sends the value
 * "true" through setPropertyIgnoreCache, so repeated presses are each sent even though the value
 * never changes. It fills one three-column row as blank label, button, blank label. An incoming
 * value only sets the selected state and must not be null.
 */
package com.cydezo.cyclone.console;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Button that sends its property each time it is pressed.
 * 
 */
public class ControlPanelButton extends JButton implements ControlPanelField
{
	private static final long serialVersionUID = 1L;

	private final ControlPanel parent_;
	private final String name_;

	public ControlPanelButton(ControlPanel parent, String name, String value)
	{
		super();
		setFieldValue(value);
		setText(name);

		parent_ = parent;
		name_ = name;

		addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				actionListener(evt);
			}
		});
	}

	public void add(JPanel parent)
	{
		// The blank labels take the label and value columns, so the button lines up in the middle
		// field column.
		parent.add(new JLabel(" "));
		parent.add(this);
		parent.add(new JLabel(" "));
	}

	public void setFieldValue(String value)
	{
		if (value.equals("true"))
			setSelected(true);
		else
			setSelected(false);
	}

	public void actionListener(java.awt.event.ActionEvent evt)
	{
		parent_.setPropertyIgnoreCache(name_, "true");
	}
}
