/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: StatisticsRequest.
 */
public class FreespaceMsgOutStatisticsRequest extends HidOutMsg {
    private int device_;
    private int type_;

    /** Creates an empty message. */
    public FreespaceMsgOutStatisticsRequest() {
    }

    /** @return the device field */
    public int getDevice() {
        return device_;
    }

    /** @param device the device field */
    public void setDevice(int device) {
        device_ = device;
    }

    /** @return the type field */
    public int getType() {
        return type_;
    }

    /** @param type the type field */
    public void setType(int type) {
        type_ = type;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutStatisticsRequest(" + "device=" + device_ + ", " + "type=" + type_ + ")";
    }
}
