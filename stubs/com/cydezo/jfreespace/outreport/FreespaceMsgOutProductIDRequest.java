/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: ProductIDRequest.
 */
public class FreespaceMsgOutProductIDRequest extends HidOutMsg {
    private int format_;

    /** Creates an empty message. */
    public FreespaceMsgOutProductIDRequest() {
    }

    /** @return the format field */
    public int getFormat() {
        return format_;
    }

    /** @param format the format field */
    public void setFormat(int format) {
        format_ = format;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutProductIDRequest(" + "format=" + format_ + ")";
    }
}
