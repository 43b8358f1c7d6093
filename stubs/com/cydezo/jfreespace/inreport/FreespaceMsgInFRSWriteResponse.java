/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: FRSWriteResponse.
 */
public class FreespaceMsgInFRSWriteResponse extends HidInMsg {
    private int src_;
    private int status_;
    private int wordOffset_;

    /** Creates an empty message. */
    public FreespaceMsgInFRSWriteResponse() {
        super(MessageType.FREESPACE_MESSAGE_FRSWRITERESPONSE);
    }

    /** @return the src field */
    public int getSrc() {
        return src_;
    }

    /** @param src the src field */
    public void setSrc(int src) {
        src_ = src;
    }

    /** @return the status field */
    public int getStatus() {
        return status_;
    }

    /** @param status the status field */
    public void setStatus(int status) {
        status_ = status;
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
        return "FreespaceMsgInFRSWriteResponse(" + "src=" + src_ + ", " + "status=" + status_ + ", " + "wordOffset=" + wordOffset_ + ")";
    }
}
