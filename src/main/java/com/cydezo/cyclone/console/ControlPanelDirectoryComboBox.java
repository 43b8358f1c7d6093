/*
 * Drop-down control panel field that lists the readable regular files of a directory.
 * setFieldValue takes a packed "directory|default" string, lists the files, and fills both the
 * combo model and map_ with one ValueHolder per file name. It selects the default when that name
 * is listed and otherwise the first entry, and add shows the directory beside the combo. The
 * selection is kept in value_, and the action listener sends the selected file name to the parent
 * ControlPanel through setProperty. A value without '|' selects a listed name or becomes the only
 * item.
 */
package com.cydezo.cyclone.console;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is the item in the control panel table that allows the user to specify a directory. The UI is a combo box
 * that is filled with entries for each file found in the directory.
 */
public class ControlPanelDirectoryComboBox extends JComboBox<Object> implements ControlPanelField {
    /**
     * Holds a file name; names of STRING_LENGTH (35) characters or longer display as their first
     * 35 characters plus "...".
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
    private static final int STRING_LENGTH = 35;
    private final ControlPanel parent_;
    private final String name_;
    /**
     * Directory from the last packed configuration. It stays null until one arrives, and add
     * prints it as is.
     */
    private String directory_ = null;
    private ControlPanelDirectoryComboBox.ValueHolder value_ = null;
    /**
     * Last packed configuration applied. The same string again leaves the listing untouched, so
     * files created since then are not picked up until the string changes.
     */
    private String lastConfig_ = null;
    /**
     * Detached while the list is rebuilt so item changes are not reported to the parent.
     */
    private ActionListener myListener_ = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            actionListener(evt);
        }
    };
    private final LinkedHashMap<String, ValueHolder> map_ = new LinkedHashMap<>();

    public ControlPanelDirectoryComboBox(ControlPanel parent, String name, String value) {
        parent_ = parent;
        name_ = name;

        setFieldValue(value);

        // A packed "dir|name" value never equals the selected file's display text, so the parent
        // property is replaced by the bare selected file name.
        if (value != null && value_ != null && !value.equals(value_.toString())) {
            parent_.setProperty(name_, value_.getValue());
        }
    }

    @Override
    public void add(JPanel parent) {
        parent.add(new JLabel(name_));
        parent.add(this);

        JLabel directory = new JLabel("      (" + directory_ + ")");
        directory.setFont(new Font(directory.getFont().getFontName(), directory.getFont().getStyle(), 8));

        // The label after the combo shows the directory of the current listing.
        parent.add(new JLabel("      " + directory_));
    }

    @Override
    public void setSelectedItem(Object anObject) {
        if (anObject == null) {
            return;
        }

        // value_ and the tooltip are set before checking that an item with the same file name is
        // listed; only then does the combo selection move.
        value_ = (ControlPanelDirectoryComboBox.ValueHolder) anObject;

        if (value_.isTruncated()) {
            setToolTipText(value_.getValue());
        } else {
            setToolTipText("");
        }

        // Check if the object is valid
        for (int i = 0; i < getItemCount(); i++) {
            ValueHolder item = (ControlPanelDirectoryComboBox.ValueHolder) getItemAt(i);

            if (item.getValue().equals(value_.getValue())) {
                super.setSelectedItem(value_);
                return;
            }
        }
    }

    @Override
    public void setFieldValue(String value) {
        String[] values = value.split("[\\|]");

        // A bare value (no '|') that names a listed file only changes the selection; any other
        // bare value replaces the list with that single entry.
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

        values = value.split("[\\|]");

        // Only the first two pieces count, the directory and then the default file name; further
        // pieces are ignored.
        if (values.length >= 2) {
            directory_ = values[0];
            String defaultValue = values[1];
            // If the directory is missing, unreadable or empty, the list falls back to one
            // empty-named item, so map_ is never empty below.
            String[] filenames = { "" };

            if (directory_ != null && new File(directory_).exists() && new File(directory_).isDirectory()
                && new File(directory_).canRead()) {
                File dirFile = new File(directory_);

                // Keeps only existing, readable regular files and skips subdirectories. The order
                // is whatever listFiles returns, which File does not guarantee.
                File[] files = dirFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.exists() && pathname.canRead() && pathname.isFile();
                    }
                });

                // listFiles returns null when the directory cannot be listed, which keeps the
                // empty fallback.
                if (files != null && files.length > 0) {
                    filenames = new String[files.length];

                    for (int i = 0; i < files.length; i++) {
                        filenames[i] = files[i].getName();
                    }
                }
            }

            ValueHolder defaultHolder = null;

            for (int i = 0; i < filenames.length; i++) {
                ValueHolder holder = new ValueHolder(filenames[i]);
                map_.put(filenames[i], holder);
                addItem(holder);

                // Remembers the holder whose name equals the default; "/data|b.txt" with files
                // a.txt and b.txt selects b.txt.
                if (filenames[i].equals(defaultValue)) {
                    defaultHolder = map_.get(defaultValue);
                }
            }

            if (defaultHolder != null) {
                setSelectedItem(defaultHolder);
            } else {
                // With no match for the default, the first map entry is selected.
                setSelectedItem(map_.values().iterator().next());
            }
        }

        addActionListener(myListener_);
    }

    /**
     * Sends the selected file name, not the directory or the shortened text.
     */
    public void actionListener(ActionEvent evt) {
        ControlPanelDirectoryComboBox.ValueHolder v = (ControlPanelDirectoryComboBox.ValueHolder) getSelectedItem();

        parent_.setProperty(name_, v.getValue());
    }

    /**
     * Returns the part before the first '|', which for this field's packed string is the
     * directory; null stays null.
     */
    public static String parsePropertyValue(String propertyString) {
        if (propertyString == null) {
            return null;
        }

        String[] devList = propertyString.split("\\|");

        return devList[0];
    }
}
