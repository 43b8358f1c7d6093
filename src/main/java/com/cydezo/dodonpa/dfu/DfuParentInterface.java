/*
 * Callbacks an upgrader uses to send events, errors, status and progress through its manager and
 * to list the discovered devices.
 */
package com.cydezo.dodonpa.dfu;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.jfreespace.Device;

import java.util.Collection;

public interface DfuParentInterface {
      public void sendEvent(Event event);
      public void sendError(String string);
      public void sendStatus(String string);
      public void sendProgress(double progress);
      public Collection<Device> getDevices();
}
