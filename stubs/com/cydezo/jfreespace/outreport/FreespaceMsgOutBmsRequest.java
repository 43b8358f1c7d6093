/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: BmsRequest.
 */
public class FreespaceMsgOutBmsRequest extends HidOutMsg {
    private int bmsRequest_;

    /** Creates an empty message. */
    public FreespaceMsgOutBmsRequest() {
    }

    /** @return the bmsRequest field */
    public int getBmsRequest() {
        return bmsRequest_;
    }

    /** @param bmsRequest the bmsRequest field */
    public void setBmsRequest(int bmsRequest) {
        bmsRequest_ = bmsRequest;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutBmsRequest(" + "bmsRequest=" + bmsRequest_ + ")";
    }
}
