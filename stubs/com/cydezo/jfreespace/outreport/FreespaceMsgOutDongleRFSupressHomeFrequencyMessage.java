/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: DongleRFSupressHomeFrequencyMessage.
 */
public class FreespaceMsgOutDongleRFSupressHomeFrequencyMessage extends HidOutMsg {
    private byte high_;
    private byte low_;

    /** Creates an empty message. */
    public FreespaceMsgOutDongleRFSupressHomeFrequencyMessage() {
    }

    /** @return the high field */
    public byte getHigh() {
        return high_;
    }

    /** @param high the high field */
    public void setHigh(byte high) {
        high_ = high;
    }

    /** @return the low field */
    public byte getLow() {
        return low_;
    }

    /** @param low the low field */
    public void setLow(byte low) {
        low_ = low;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutDongleRFSupressHomeFrequencyMessage(" + "high=" + high_ + ", " + "low=" + low_ + ")";
    }
}
