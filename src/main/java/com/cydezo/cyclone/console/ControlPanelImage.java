/*
 * Status icon field: the value "good" shows the enabled image and any other value the disabled
 * one.
 */
package com.cydezo.cyclone.console;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ControlPanelImage extends JLabel implements ControlPanelField {
    private static final long serialVersionUID = 1L;
    /**
     * Both icons are loaded once from resources beside ConsoleJTree and shared by every instance.
     */
    private static final ImageIcon GOOD = new ImageIcon(ConsoleJTree.class.getResource("enabled.gif"));
    private static final ImageIcon BAD = new ImageIcon(ConsoleJTree.class.getResource("disabled.gif"));
    private final String name_;

    public ControlPanelImage(ControlPanel parent, String name, String value) {
        // Starts with the disabled icon and switches only on "good".
        super(BAD);

        if (value.equals("good")) {
            setIcon(GOOD);
        }

        name_ = name;
    }

    @Override
    public void add(JPanel parent) {
        parent.add(new JLabel(name_));
        parent.add(this);
        parent.add(new JLabel(" "));
        parent.validate();
        parent.repaint();
    }

    @Override
    public void setFieldValue(String value) {
        if (value.equals("good")) {
            setIcon(GOOD);
        } else {
            setIcon(BAD);
        }
    }
}
