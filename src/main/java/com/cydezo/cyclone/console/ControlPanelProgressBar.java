/*
 * Progress bar field driven by a percentage string.
 */
package com.cydezo.cyclone.console;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ControlPanelProgressBar extends JProgressBar implements ControlPanelField {
    private static final long serialVersionUID = 1L;

    public ControlPanelProgressBar(ControlPanel parent, String name, String value) {
        setStringPainted(true);
        setFieldValue(value);
    }

    @Override
    public void add(JPanel parent) {
        parent.add(new JLabel(" "));
        parent.add(this);
        parent.add(new JLabel(" "));
    }

    @Override
    public void setFieldValue(String value) {
        // Text that is not an integer becomes -1. The bar's model clamps to its default 0 to 100
        // range, and the percentage text shows only for 0 to 100, so "abc" gives an empty bar
        // without text.
        int percentage = -1;

        try {
            percentage = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            // empty
        }

        setValue(percentage);
        setStringPainted(percentage >= 0 && percentage <= 100);
    }
}
