/*
 * Drop-down control panel field whose items come from a packed string of the form
 * "selected|opt1,opt2,...". setFieldValue parses that string into ValueHolder items, which it
 * keeps both in the combo model and in map_, keyed by full value. setSelectedItem records the
 * choice in value_ and shows long values in a tooltip. The action listener pushes the selected
 * full value to the parent ControlPanel through setProperty. A value without '|' either selects an
 * existing option or becomes the only item, and the static helpers build and read the packed form.
 */
package com.cydezo.cyclone.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ControlPanelComboBox extends JComboBox<Object> implements ControlPanelField {
    /**
     * Pairs a full option value with its display text. Values of STRING_LENGTH (45) characters or
     * more display as their first 45 characters plus "...", so a 50-character value shows as 48
     * characters.
     */
    private class ValueHolder {
        private final String holderValue_;
        private final String holderName_;
        private final boolean truncated_;

        public ValueHolder(String value) {
            holderValue_ = value;

            if (value.length() >= STRING_LENGTH) {
                holderName_ = value.substring(0, STRING_LENGTH) + "...";
                truncated_ = true;
            } else {
                holderName_ = value;
                truncated_ = false;
            }
        }

        public boolean isTruncated() {
            return truncated_;
        }

        public String getValue() {
            return holderValue_;
        }

        @Override
        public String toString() {
            return holderName_;
        }
    }

    private static final long serialVersionUID = 1L;
    private static final int STRING_LENGTH = 45;
    private final ControlPanel parent_;
    private final String name_;
    private ControlPanelComboBox.ValueHolder value_ = null;
    /**
     * Last multi-option string applied, so an identical configuration does not rebuild the list.
     */
    private String lastConfig_ = null;
    /**
     * Detached while setFieldValue removes and adds items, so those model changes are not reported
     * to the parent as user choices.
     */
    private ActionListener myListener_ = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            actionListener(evt);
        }
    };
    private final LinkedHashMap<String, ValueHolder> map_ = new LinkedHashMap<>();

    public ControlPanelComboBox(ControlPanel parent, String name, String value) {
        parent_ = parent;
        name_ = name;

        setFieldValue(value);

        // A packed value such as "b|a,b,c," never equals the selected item's text "b", so the
        // parent property is rewritten to the bare selection. A single value of 45 or more
        // characters also differs from its truncated text and is pushed in full.
        if (value != null && value_ != null && !value.equals(value_.toString())) {
            parent_.setProperty(name_, value_.getValue());
        }
    }

    @Override
    public void add(JPanel parent) {
        parent.add(new JLabel(name_));
        parent.add(this);
        parent.add(new JLabel(" "));
    }

    @Override
    public void setSelectedItem(Object anObject) {
        if (anObject == null) {
            return;
        }

        // value_ and the tooltip are updated before the membership check; the combo's own
        // selection changes only when an item with the same full value is listed.
        value_ = (ControlPanelComboBox.ValueHolder) anObject;

        if (value_.isTruncated()) {
            setToolTipText(value_.getValue());
        } else {
            setToolTipText("");
        }

        // Check if the object is valid
        for (int i = 0; i < getItemCount(); i++) {
            ValueHolder item = (ControlPanelComboBox.ValueHolder) getItemAt(i);

            if (item.getValue().equals(value_.getValue())) {
                super.setSelectedItem(value_);
                return;
            }
        }
    }

    @Override
    public void setFieldValue(String value) {
        String[] values = value.split("[\\|]");

        // Without '|' the split yields one element. A known non-empty key is only selected, and
        // anything else replaces the whole list with that single item.
        if (values.length <= 1) {
            if (!value.isEmpty() && map_.containsKey(value)) {
                setSelectedItem(map_.get(value));
            } else {
                map_.clear();
                ValueHolder holder = new ValueHolder(value);

                map_.put(value, holder);

                removeActionListener(myListener_);
                removeAllItems();
                addItem(holder);
                addActionListener(myListener_);

                setSelectedItem(holder);
            }

            return;
        }

        if (lastConfig_ != null && lastConfig_.equals(value)) {
            return;
        }

        lastConfig_ = value;
        removeActionListener(myListener_);
        removeAllItems();
        map_.clear();

        // This second split, on '|' and ',', puts the selection at index 0 and the options after
        // it. For example, "b|a,b,c," gives [b, a, b, c] because the trailing empty piece is
        // dropped, so items a, b and c are added.
        values = value.split("[\\|,]");

        if (values.length > 0) {
            for (int i = 1; i < values.length; i++) {
                ValueHolder holder = new ValueHolder(values[i]);
                // map_ holds only the options of the current configuration, selectable by name.
                map_.put(values[i], holder);
                addItem(holder);
            }

            // If the selection is not among the options, map_.get returns null and setSelectedItem
            // ignores it, leaving value_ as it was.
            setSelectedItem(map_.get(values[0]));
        }

        addActionListener(myListener_);
    }

    /**
     * Sends the full value of the selected item, not its shortened display text.
     */
    public void actionListener(ActionEvent evt) {
        ControlPanelComboBox.ValueHolder v = (ControlPanelComboBox.ValueHolder) getSelectedItem();

        parent_.setProperty(name_, v.getValue());
    }

    /**
     * Returns the text before the first '|', which is the selection of a packed string. A string
     * without '|' comes back whole, and null stays null.
     */
    public static String parsePropertyValue(String propertyString) {
        if (propertyString == null) {
            return null;
        }

        String[] devList = propertyString.split("\\|");

        return devList[0];
    }

    /**
     * Uses the first option as the selection; null or empty options yield "|,".
     */
    public static String generatePropertyString(Object[] options) {
        if (options == null || options.length == 0) {
            return generatePropertyString(null, options);
        }

        return generatePropertyString(options[0], options);
    }

    /**
     * Builds "selected|opt1,opt2," with a comma after each non-null option, so ("b", [a, b, c])
     * gives "b|a,b,c,". A null selection leaves the part before '|' empty.
     */
    public static String generatePropertyString(Object selected, Object[] options) {
        StringBuffer buf = new StringBuffer();

        // Selected value
        if (selected != null) {
            buf.append(selected.toString());
        }

        buf.append("|");

        // Options
        if (options == null || options.length == 0) {
            buf.append(",");
            return buf.toString();
        }

        for (Object obj : options) {
            if (obj != null) {
                buf.append(obj.toString());
                buf.append(",");
            }
        }

        return buf.toString();
    }
}
