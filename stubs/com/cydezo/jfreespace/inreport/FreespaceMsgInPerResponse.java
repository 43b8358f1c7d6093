/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: PerResponse.
 */
public class FreespaceMsgInPerResponse extends HidInMsg {
    private int count_;
    private int frError_;
    private int msError_;
    private int smError_;

    /** Creates an empty message. */
    public FreespaceMsgInPerResponse() {
        super(MessageType.FREESPACE_MESSAGE_PERRESPONSE);
    }

    /** @return the count field */
    public int getCount() {
        return count_;
    }

    /** @param count the count field */
    public void setCount(int count) {
        count_ = count;
    }

    /** @return the frError field */
    public int getFrError() {
        return frError_;
    }

    /** @param frError the frError field */
    public void setFrError(int frError) {
        frError_ = frError;
    }

    /** @return the msError field */
    public int getMsError() {
        return msError_;
    }

    /** @param msError the msError field */
    public void setMsError(int msError) {
        msError_ = msError;
    }

    /** @return the smError field */
    public int getSmError() {
        return smError_;
    }

    /** @param smError the smError field */
    public void setSmError(int smError) {
        smError_ = smError;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInPerResponse(" + "count=" + count_ + ", " + "frError=" + frError_ + ", " + "msError=" + msError_ + ", " + "smError=" + smError_ + ")";
    }
}
