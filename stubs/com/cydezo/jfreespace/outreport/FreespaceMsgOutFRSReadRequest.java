/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: FRSReadRequest.
 */
public class FreespaceMsgOutFRSReadRequest extends HidOutMsg {
    private int blockSize_;
    private int fRStype_;
    private int readOffset_;

    /** Creates an empty message. */
    public FreespaceMsgOutFRSReadRequest() {
    }

    /** @return the blockSize field */
    public int getBlockSize() {
        return blockSize_;
    }

    /** @param blockSize the blockSize field */
    public void setBlockSize(int blockSize) {
        blockSize_ = blockSize;
    }

    /** @return the fRStype field */
    public int getFRStype() {
        return fRStype_;
    }

    /** @param fRStype the fRStype field */
    public void setFRStype(int fRStype) {
        fRStype_ = fRStype;
    }

    /** @return the readOffset field */
    public int getReadOffset() {
        return readOffset_;
    }

    /** @param readOffset the readOffset field */
    public void setReadOffset(int readOffset) {
        readOffset_ = readOffset;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutFRSReadRequest(" + "blockSize=" + blockSize_ + ", " + "fRStype=" + fRStype_ + ", " + "readOffset=" + readOffset_ + ")";
    }
}
