/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: FASAuthentication.
 */
public class FreespaceMsgOutFASAuthentication extends HidOutMsg {
    private int checksum_;
    private int data_;
    private int sequenceNumber_;

    /** Creates an empty message. */
    public FreespaceMsgOutFASAuthentication() {
    }

    /** @return the checksum field */
    public int getChecksum() {
        return checksum_;
    }

    /** @param checksum the checksum field */
    public void setChecksum(int checksum) {
        checksum_ = checksum;
    }

    /** @return the data field */
    public int getData() {
        return data_;
    }

    /** @param data the data field */
    public void setData(int data) {
        data_ = data;
    }

    /** @return the sequenceNumber field */
    public int getSequenceNumber() {
        return sequenceNumber_;
    }

    /** @param sequenceNumber the sequenceNumber field */
    public void setSequenceNumber(int sequenceNumber) {
        sequenceNumber_ = sequenceNumber;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutFASAuthentication(" + "checksum=" + checksum_ + ", " + "data=" + data_ + ", " + "sequenceNumber=" + sequenceNumber_ + ")";
    }
}
