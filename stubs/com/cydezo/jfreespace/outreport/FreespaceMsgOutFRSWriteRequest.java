/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: FRSWriteRequest.
 */
public class FreespaceMsgOutFRSWriteRequest extends HidOutMsg {
    private int fRStype_;
    private int length_;

    /** Creates an empty message. */
    public FreespaceMsgOutFRSWriteRequest() {
    }

    /** @return the fRStype field */
    public int getFRStype() {
        return fRStype_;
    }

    /** @param fRStype the fRStype field */
    public void setFRStype(int fRStype) {
        fRStype_ = fRStype;
    }

    /** @return the length field */
    public int getLength() {
        return length_;
    }

    /** @param length the length field */
    public void setLength(int length) {
        length_ = length;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutFRSWriteRequest(" + "fRStype=" + fRStype_ + ", " + "length=" + length_ + ")";
    }
}
