/*
 * Swing row for one test, laid out left to right with FlowLayout: a checkbox that starts selected,
 * the test name, and a result text. Callers read and set the checkbox, replace the result text,
 * and read back the name given at construction.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SingleUnitTestPanel extends JPanel {
	private static final long serialVersionUID = 8207731055392582362L;
	private String name_;
	private String result_;
	private JCheckBox checkbox_;
	private JLabel nameLabel_;
	private JLabel resultLabel_;
	public SingleUnitTestPanel(String name, String result) {
		name_ = name;
		result_ = result;
		setLayout(new FlowLayout());
		checkbox_ = new JCheckBox();
		checkbox_.setAlignmentX(Component.LEFT_ALIGNMENT);
		checkbox_.setSelected(true);
		nameLabel_ = new JLabel(name_);
		nameLabel_.setAlignmentX(Component.LEFT_ALIGNMENT);
		resultLabel_ = new JLabel(result_);
		resultLabel_.setAlignmentX(Component.RIGHT_ALIGNMENT);
		add(checkbox_);
		add(Box.createHorizontalGlue());
		add(nameLabel_);
		add(Box.createHorizontalGlue());
		add(resultLabel_);
	}

	/**
	 * Reads the live checkbox, so it reflects both user clicks and setSelected calls.
	 */
	public boolean isSelected() {
		return checkbox_.isSelected();
	}

	/**
	 * Changes only the displayed label text.
	 */
	public void setResult(String result) {
		resultLabel_.setText(result);
	}

	public void setSelected(boolean state) {
		checkbox_.setSelected(state);
	}

	public String getTestName() {
		return name_;
	}
}
