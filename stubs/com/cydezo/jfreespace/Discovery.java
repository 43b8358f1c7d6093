/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had. API only so far; the simulated device comes next.
 */
package com.cydezo.jfreespace;
import java.util.*;
public class Discovery {
    public static Discovery getInstance() { return null; }
    public void initialize() {}
    public Collection<Device> getDevices() { return null; }
    public Collection<Device> getDevices(DeviceFilterInterface f) { return null; }
    public void addListener(DiscoveryListenerInterface l) {}
    public void removeListener(DiscoveryListenerInterface l) {}
}
