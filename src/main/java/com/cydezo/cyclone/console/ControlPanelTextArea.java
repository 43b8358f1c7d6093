/*
 * Shows a read-only, word-wrapped, multi-line text value below its name label inside a scroll
 * pane. The row count comes from the second comma-separated item of the configuration string.
 * Values arrive only through setFieldValue, and nothing is sent back to the parent panel.
 */
package com.cydezo.cyclone.console;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * A Panel field for displaying a multiple line text field
 */
public class ControlPanelTextArea extends JTextArea implements
			ControlPanelField
{
	private static final long serialVersionUID = 101L;
	private static final int DEFAULT_ROWS = 10;

	public ControlPanelTextArea(ControlPanel parent, String name,
								String value, String configuration)
	{
		super(value);
		String[] parts = configuration.split(",");
		int numRows = DEFAULT_ROWS;

		try {
			// With "text,5" the area gets 5 rows, while a missing second item ("text") or a
			// non-number ("text,abc") leaves DEFAULT_ROWS of 10.
			numRows = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		setRows(numRows);
		name_ = name;
		textValue_ = value;
		setLineWrap(true);
		setWrapStyleWord(true);
		setEditable(false);
	}

	public void add(JPanel parent)
	{
		parent.add(new JLabel(name_));

		JScrollPane scrollPane = new JScrollPane(this);
		scrollPane.setVerticalScrollBarPolicy(
							ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		parent.add(scrollPane);
		parent.add(new JLabel(" "));
	}

	public void setFieldValue(String value)
	{
		// Text is replaced only when it differs from the value last set.
		if (!textValue_.equals(value)) {
			textValue_ = value;
			this.setText(value);
		}
	}

	private final String name_;
	private String textValue_;
}
