/*
 * Common contract for control panel widgets: join a panel, accept values.
 */
package com.cydezo.cyclone.console;

import javax.swing.JPanel;

public interface ControlPanelField {
    public void add(JPanel panel);
    public void setFieldValue(String value);
}
