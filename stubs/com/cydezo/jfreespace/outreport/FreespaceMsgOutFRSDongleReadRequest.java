/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: FRSDongleReadRequest.
 */
public class FreespaceMsgOutFRSDongleReadRequest extends HidOutMsg {
    private int blockSize_;
    private int fRStype_;
    private int wordOffset_;

    /** Creates an empty message. */
    public FreespaceMsgOutFRSDongleReadRequest() {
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
        return "FreespaceMsgOutFRSDongleReadRequest(" + "blockSize=" + blockSize_ + ", " + "fRStype=" + fRStype_ + ", " + "wordOffset=" + wordOffset_ + ")";
    }
}
