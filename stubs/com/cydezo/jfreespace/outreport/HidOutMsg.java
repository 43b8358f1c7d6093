/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had. Base of every request sent to a device.
 */
package com.cydezo.jfreespace.outreport;

/**
 * A request sent to a device, addressed to a destination (1 dongle, 4 handheld).
 */
public abstract class HidOutMsg {

    /** Destination address; 0 lets the device choose its default (the handheld). */
    private int dest_ = 0;

    /** @param dest the destination address */
    public void setDest(int dest) {
        dest_ = dest;
    }

    /** @return the destination address */
    public int getDest() {
        return dest_;
    }
}
