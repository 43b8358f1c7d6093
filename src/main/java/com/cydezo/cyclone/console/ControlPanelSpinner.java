/*
 * Integer spinner field built from "initial|min,max" or "initial,min,max" with step 1, reporting
 * every value change to the parent ControlPanel.
 */
package com.cydezo.cyclone.console;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ControlPanelSpinner extends JSpinner implements ControlPanelField, ChangeListener {
    private static final long serialVersionUID = 101254L;
    private final ControlPanel parent_;
    private final String name_;

    public ControlPanelSpinner(ControlPanel parent, String name, String value) {
        // Parse Values
        String[] values = value.split("[\\|,]");

        // Value, Min, Max
        int init = Integer.parseInt(values[0]);
        int min = Integer.parseInt(values[1]);
        int max = Integer.parseInt(values[2]);

        SpinnerModel model = new SpinnerNumberModel(init, // initial value
            min, // min
            max, // max
            1);

        setModel(model);
        // Added after setModel, so installing the model does not reach stateChanged before parent_
        // is set. The spinner listens to itself, so changes made through setFieldValue are sent to
        // the parent as well as user clicks.
        addChangeListener(this);

        parent_ = parent;
        name_ = name;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        SpinnerModel model = getModel();
        Integer v = (Integer) model.getValue();

        parent_.setProperty(name_, v.toString());
    }

    @Override
    public void add(JPanel parent) {
        parent.add(new JLabel(name_));
        parent.add(this);
        parent.add(new JLabel(" "));
    }

    @Override
    public void setFieldValue(String value) {
        // Text that is not an integer throws NumberFormatException.
        setValue(Integer.parseInt(value));
    }
}
