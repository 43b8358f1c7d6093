/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: ButtonTestModeRequest.
 */
public class FreespaceMsgOutButtonTestModeRequest extends HidOutMsg {
    private int enable_;

    /** Creates an empty message. */
    public FreespaceMsgOutButtonTestModeRequest() {
    }

    /** @return the enable field */
    public int getEnable() {
        return enable_;
    }

    /** @param enable the enable field */
    public void setEnable(int enable) {
        enable_ = enable;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutButtonTestModeRequest(" + "enable=" + enable_ + ")";
    }
}
