/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had. Base of every request sent to a device.
 */
package com.cydezo.jfreespace.outreport;

/**
 * A request sent to a device, addressed to a destination (1 dongle, 4 handheld).
 */
public abstract class HidOutMsg implements Cloneable {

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

    /**
     * A copy of the message as it is now, so that the sender may change the original after
     * sending it.
     *
     * @return the copy
     */
    public HidOutMsg copy() {
        try {
            return (HidOutMsg) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
