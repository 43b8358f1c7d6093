/*
 * A field shown as a checkbox in one row: the property name, the box, then a blank label. A user
 * click sends the new state as "true" or "false" through setProperty, where the parent's cache can
 * suppress a repeat of the same object. An incoming value sets the box only by its text, and
 * setSelected does not fire the ActionListener, so incoming updates are not sent back.
 */
package com.cydezo.cyclone.console;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ControlPanelCheckBox extends JCheckBox implements ControlPanelField
{
	private static final long serialVersionUID = 1L;

	private final ControlPanel parent_;
	private final String name_;
	
	public ControlPanelCheckBox(ControlPanel parent, String name, String value)
	{
		super();
		setFieldValue(value);
		
		parent_ = parent;
		name_ = name;
		
		addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionListener(evt);
			}
		});
	}

	public void add(JPanel parent)
	{
		parent.add(new JLabel(name_));
		parent.add(this);
		parent.add(new JLabel(" "));
	}
	
	public void setFieldValue(String value)
	{
		if(value.equals("true"))
			setSelected(true);
		else
			setSelected(false);
	}
	
	public void actionListener(java.awt.event.ActionEvent evt) 
	{
		// Reads the state after the click has toggled it, so the value sent is the new state.
		String send = Boolean.toString(isSelected());
		parent_.setProperty(name_, send);
	}
}
