/*
 * Control panel field for a file name, typed into a text field or chosen with a Browse button.
 * Values arrive packed as "name|extension"; only the name is shown, and the extension is kept for
 * the file chooser. Every key release, every Enter press and every successful browse sends the
 * current text, without the extension, to the parent ControlPanel through setProperty.
 */
package com.cydezo.cyclone.console;

import com.cydezo.cyclone.driver.DriverUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ControlPanelFilename implements ControlPanelField {
    /**
     * Visible width of the text field in columns, not a limit on the length of the name.
     */
    private static final int MAXIMUM_LENGTH = 20;
    private final ControlPanel parent_;
    private final String name_;
    private String filename_;
    /**
     * Extension handed to the file chooser, kept from the last packed value that carried one.
     */
    private String extension_;
    private final JTextField text_;
    private final JButton button_;

    public ControlPanelFilename(ControlPanel parent, String name, String value) {
        parent_ = parent;
        name_ = name;
        text_ = new JTextField("");
        text_.setColumns(MAXIMUM_LENGTH);
        // text_ must exist before setFieldValue writes into it; the button is created afterwards
        // because setFieldValue does not touch it.
        setFieldValue(value);
        button_ = new JButton("Browse");

        button_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                String filename = DriverUtilities.selectFile(true, null, extension_, filename_);

                // A null result means nothing was chosen, so the text stays as it was.
                if (filename != null) {
                    filename_ = filename;
                    text_.setText(filename_);
                    fireUpdate();
                }
            }
        });

        text_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                fireUpdate();
            }
        });

        text_.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent evt) {
                // empty
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                // Each key release sends the text, so the parent sees every edit, not only Enter.
                fireUpdate();
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                // empty
            }
        });
    }

    /**
     * Returns the part after '|' only when there are exactly two parts: "a.txt|txt" gives "txt",
     * while "a.txt" or "a|b|c" give null.
     */
    public static String getExtension(String packed) {
        String[] parts = packed.split("\\|");

        if (parts != null && parts.length == 2) {
            return parts[1];
        }

        return null;
    }

    /**
     * Returns the part before '|' for a two-part value and otherwise the whole string, so "a|b|c"
     * comes back unchanged.
     */
    public static String getFilename(String packed) {
        String[] parts = packed.split("\\|");

        if (parts != null && parts.length == 2) {
            return parts[0];
        }

        return packed;
    }

    public static String getPacked(String filename, String extension) {
        return filename + "|" + extension;
    }

    @Override
    public void add(JPanel parent) {
        parent.add(new JLabel(name_));
        parent.add(text_);
        parent.add(button_);
    }

    @Override
    public void setFieldValue(String value) {
        // A value equal to the current name is ignored, leaving the text field untouched.
        if (filename_ == null || !filename_.equals(value)) {
            filename_ = getFilename(value);

            String extension = getExtension(value);

            // A value without an extension keeps the earlier one.
            if (extension != null) {
                extension_ = extension;
            }

            text_.setText(filename_);
        }
    }

    /**
     * Reads the name back from the text field, so typed edits replace any browsed name.
     */
    public void fireUpdate() {
        filename_ = text_.getText();
        parent_.setProperty(name_, filename_);
    }
}
