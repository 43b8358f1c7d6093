/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had. API only so far; the simulated device comes next.
 */
package com.cydezo.jfreespace;
public class DeviceFilter implements DeviceFilterInterface {
    public DeviceFilter(String s) {}
    public boolean accept(Device d) { return true; }
}
