/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: USBBootData.
 */
public class FreespaceMsgOutUSBBootData extends HidOutMsg {
    private int[] data_;
    private int dataLen_;
    private int offset_;

    /** Creates an empty message. */
    public FreespaceMsgOutUSBBootData() {
    }

    /** @return the data field */
    public int[] getData() {
        return data_;
    }

    /** @param data the data field */
    public void setData(int[] data) {
        data_ = data;
    }

    /** @return the dataLen field */
    public int getDataLen() {
        return dataLen_;
    }

    /** @param dataLen the dataLen field */
    public void setDataLen(int dataLen) {
        dataLen_ = dataLen;
    }

    /** @return the offset field */
    public int getOffset() {
        return offset_;
    }

    /** @param offset the offset field */
    public void setOffset(int offset) {
        offset_ = offset;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutUSBBootData(" + "data=" + java.util.Arrays.toString(data_) + ", " + "dataLen=" + dataLen_ + ", " + "offset=" + offset_ + ")";
    }
}
