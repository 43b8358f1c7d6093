/*
 * Placeholder field that adds no components to the panel and ignores every value it receives.
 */
package com.cydezo.cyclone.console;

import javax.swing.JPanel;

public class ControlPanelInvisible implements ControlPanelField {
  public ControlPanelInvisible(ControlPanel parent, String name, String value) {
    //empty
  }

  @Override
  public void add(JPanel parent) {
    //empty
  }

  @Override
  public void setFieldValue(String value) {
    //empty
  }
}
