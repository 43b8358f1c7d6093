/*
 * Edits one line of text below its name label and sends the contents to the parent ControlPanel's
 * setProperty, under the field's name, whenever Enter is pressed or any key is released.
 * textValue_ holds the last value either sent or set from outside, so setFieldValue skips setText
 * when the incoming value matches it.
 */
package com.cydezo.cyclone.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A Panel field for displaying a single line of text
 */
public class ControlPanelTextField extends JTextField implements
			ControlPanelField
{
	private static final long serialVersionUID = 1L;

	public ControlPanelTextField(ControlPanel parent, String name,
								String value)
	{
		super(value);
		parent_ = parent;
		name_ = name;
		textValue_ = value;

		// Add an action listener
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fireUpdate();
			}
		});

		// Add a key listener that sends an update whenever a key is released
		addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evt) {
			}

			// This runs on every released key, including keys such as arrows or Shift that leave
			// the text unchanged, so the same value can be sent repeatedly.
			public void keyReleased(KeyEvent evt) {
				fireUpdate();
			}

			public void keyPressed(KeyEvent evt) {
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
		if (!textValue_.equals(value)) {
			textValue_ = value;
			this.setText(value);
		}
	}

	public void fireUpdate()
	{
		textValue_ = getText();
		parent_.setProperty(name_, textValue_);
	}

	private final ControlPanel parent_;
	private final String name_;
	private String textValue_;
}
