/*
 * Slider field that maps a double range onto integer slider positions. The second and third
 * comma-separated pieces of the configuration give the range, and an optional fourth piece gives
 * the number of tick stops. A value goes to the parent ControlPanel only when the mouse is
 * released on a position that maps to a different value. setFieldValue moves the slider and
 * display without notifying the parent.
 */
package com.cydezo.cyclone.console;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class ControlPanelSlider extends JSlider implements ControlPanelField {
    private static final long serialVersionUID = 1L;
    private static Logger log_ = Logger.getLogger(ControlPanelSlider.class.getName());
    private final ControlPanel parent_;
    private final String name_;
    private double value_ = 0.0;
    private final double[] range_ = { 0.0, 0.0 };
    private final JTextField displayLabel_ = new JTextField();
    /**
     * Steps between the range ends: the stop count minus one when a fourth piece is given,
     * otherwise 100 over the slider's default 0 to 100 range.
     */
    private final int numDivisions_;

    public ControlPanelSlider(ControlPanel parent, String name, String value, String configuration) {
        parent_ = parent;
        name_ = name;

        String[] parts = configuration.split(",");

        // Range 0 to 10 with 11 as the fourth piece gives 11 snapping stops at positions 0 to 10,
        // each worth 1.0.
        if (parts.length > 3) {
            numDivisions_ = Integer.parseInt(parts[3]) - 1;
            setMajorTickSpacing(1);
            setMaximum(numDivisions_);
            setMinimum(0);
            setMinorTickSpacing(1);
            setPaintTicks(true);
            setSnapToTicks(true);
        } else {
            numDivisions_ = 100;
        }

        range_[0] = Double.parseDouble(parts[1]);
        range_[1] = Double.parseDouble(parts[2]);

        // An empty or missing value starts the slider at the range minimum.
        if (value != null && !value.equals("")) {
            value_ = Double.parseDouble(value);
        } else {
            value_ = range_[0];
        }

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                mouseListener(evt);
            }
        });

        log_.finer(name_ + ": " + value_ + ", " + toDouble(toInteger(value_)));

        setValue(toInteger(value_));
    }

    @Override
    public void add(JPanel parent) {
        parent.add(new JLabel(name_));
        parent.add(this);
        displayLabel_.setText(String.valueOf(value_));
        displayLabel_.setColumns(6);
        displayLabel_.setEditable(false);
        parent.add(displayLabel_);
    }

    @Override
    public void setFieldValue(String value) {
        if (value == null || value.equals("")) {
            return;
        }

        String displayString = value;

        if (displayString.length() > 8) {
            // Text longer than 8 characters is shown as its first 7, but the full value still sets
            // the slider.
            displayString = value.substring(0, 7);
        }

        displayLabel_.setText(displayString);
        value_ = Double.parseDouble(value);
        setValue(toInteger(value_));
    }

    private void mouseListener(MouseEvent evt) {
        // Acts only on mouse release, so dragging does not send intermediate values.
        double value = toDouble(getValue());

        if (value != value_) {
            value_ = value;

            // Use 2 decimal places
            DecimalFormat formatter = new DecimalFormat(".00");

            // The pattern ".00" prints 3.0 as "3.00" and 0.5 as ".50", with no leading zero.
            displayLabel_.setText(formatter.format(value_));

            // Notify the control panel
            parent_.setProperty(name_, Double.toString(value));
        }

        log_.finer(name_ + "=" + value_);
    }

    /**
     * Position to value: with range 0 to 10 and numDivisions_ 10, position 3 gives 3 / 10 * 10 + 0
     * = 3.0.
     */
    private double toDouble(int value) {
        return (double) value / numDivisions_ * (range_[1] - range_[0]) + range_[0];
    }

    /**
     * Value to position, truncating toward zero: in that range 3.7 gives (int) 3.7 = 3, so values
     * between stops fall back to the lower stop.
     */
    private int toInteger(double value) {
        return (int) ((value - range_[0]) / (range_[1] - range_[0]) * numDivisions_);
    }
}
