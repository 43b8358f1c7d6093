/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: DFUWriteData.
 */
public class FreespaceMsgOutDFUWriteData extends HidOutMsg {
    private int[] data_;
    private byte sequence_;

    /** Creates an empty message. */
    public FreespaceMsgOutDFUWriteData() {
    }

    /** @return the data field */
    public int[] getData() {
        return data_;
    }

    /** @param data the data field */
    public void setData(int[] data) {
        data_ = data;
    }

    /** @return the sequence field */
    public byte getSequence() {
        return sequence_;
    }

    /** @param sequence the sequence field */
    public void setSequence(byte sequence) {
        sequence_ = sequence;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutDFUWriteData(" + "data=" + java.util.Arrays.toString(data_) + ", " + "sequence=" + sequence_ + ")";
    }
}
