/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: FTAStatusResponse.
 */
public class FreespaceMsgInFTAStatusResponse extends HidInMsg {
    private int status_;

    /** Creates an empty message. */
    public FreespaceMsgInFTAStatusResponse() {
        super(MessageType.FREESPACE_MESSAGE_FTASTATUSRESPONSE);
    }

    /** @return the status field */
    public int getStatus() {
        return status_;
    }

    /** @param status the status field */
    public void setStatus(int status) {
        status_ = status;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInFTAStatusResponse(" + "status=" + status_ + ")";
    }
}
