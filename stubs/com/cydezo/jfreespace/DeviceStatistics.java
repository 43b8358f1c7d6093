/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had. API only so far; the simulated device comes next.
 */
package com.cydezo.jfreespace;
public class DeviceStatistics {
}
