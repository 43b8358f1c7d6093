/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: DceOutV4.
 */
public class FreespaceMsgInDceOutV4 extends HidInMsg {
    private int tempSeq_;

    /** Creates an empty message. */
    public FreespaceMsgInDceOutV4() {
        super(MessageType.FREESPACE_MESSAGE_DCEOUTV4);
    }

    /** @return the tempSeq field */
    public int getTempSeq() {
        return tempSeq_;
    }

    /** @param tempSeq the tempSeq field */
    public void setTempSeq(int tempSeq) {
        tempSeq_ = tempSeq;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInDceOutV4(" + "tempSeq=" + tempSeq_ + ")";
    }
}
