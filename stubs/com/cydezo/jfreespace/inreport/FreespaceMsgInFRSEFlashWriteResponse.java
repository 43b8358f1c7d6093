/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: FRSEFlashWriteResponse.
 */
public class FreespaceMsgInFRSEFlashWriteResponse extends HidInMsg {
    private int status_;
    private int wordOffset_;

    /** Creates an empty message. */
    public FreespaceMsgInFRSEFlashWriteResponse() {
        super(MessageType.FREESPACE_MESSAGE_FRSEFLASHWRITERESPONSE);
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
        return "FreespaceMsgInFRSEFlashWriteResponse(" + "status=" + status_ + ", " + "wordOffset=" + wordOffset_ + ")";
    }
}
