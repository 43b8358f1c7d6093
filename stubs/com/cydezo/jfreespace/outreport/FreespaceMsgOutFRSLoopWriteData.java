/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: FRSLoopWriteData.
 */
public class FreespaceMsgOutFRSLoopWriteData extends HidOutMsg {
    private int data_;
    private int wordOffset_;

    /** Creates an empty message. */
    public FreespaceMsgOutFRSLoopWriteData() {
    }

    /** @return the data field */
    public int getData() {
        return data_;
    }

    /** @param data the data field */
    public void setData(int data) {
        data_ = data;
    }

    /** @return the wordOffset field */
    public int getWordOffset() {
        return wordOffset_;
    }

    /** @param wordOffset the wordOffset field */
    public void setWordOffset(int wordOffset) {
        wordOffset_ = wordOffset;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutFRSLoopWriteData(" + "data=" + data_ + ", " + "wordOffset=" + wordOffset_ + ")";
    }
}
