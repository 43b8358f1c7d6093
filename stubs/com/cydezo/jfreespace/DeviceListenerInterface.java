/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had: receives what an open device reports.
 */
package com.cydezo.jfreespace;

import com.cydezo.jfreespace.inreport.HidInMsg;
import com.cydezo.jfreespace.outreport.HidOutMsg;

/**
 * Receives the reports of an open {@link Device}, the outcome of sends and its removal.
 */
public interface DeviceListenerInterface {

    /**
     * A report arrived.
     *
     * @param device the device
     * @param msg the report
     * @param rc 0 on success
     * @param ts arrival time in ms since the epoch
     */
    void handleRead(Device device, HidInMsg msg, int rc, long ts);

    /**
     * A message was sent.
     *
     * @param device the device
     * @param msg the message
     * @param rc result code
     */
    void handleSend(Device device, HidOutMsg msg, int rc);

    /**
     * The device was detached.
     *
     * @param device the device
     */
    void notifyRemoved(Device device);

    /**
     * The device was detached (second notice, after notifyRemoved).
     *
     * @param device the device
     */
    void deviceRemovedNotification(Device device);
}
