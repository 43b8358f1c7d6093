/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had. API only so far; the simulated device comes next.
 */
package com.cydezo.jfreespace;
import com.cydezo.jfreespace.inreport.HidInMsg;
import com.cydezo.jfreespace.outreport.HidOutMsg;
public interface DeviceListenerInterface {
    void handleRead(Device device, HidInMsg msg, int rc, long ts);
    void handleSend(Device device, HidOutMsg msg, int rc);
    void notifyRemoved(Device device);
    void deviceRemovedNotification(Device device);
}
