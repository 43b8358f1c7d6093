/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: LinkStatus.
 */
public class FreespaceMsgInLinkStatus extends HidInMsg {
    private int mode_;
    private int resetStatus_;
    private int status_;
    private int txDisabled_;

    /** Creates an empty message. */
    public FreespaceMsgInLinkStatus() {
        super(MessageType.FREESPACE_MESSAGE_LINKSTATUS);
    }

    /** @return the mode field */
    public int getMode() {
        return mode_;
    }

    /** @param mode the mode field */
    public void setMode(int mode) {
        mode_ = mode;
    }

    /** @return the resetStatus field */
    public int getResetStatus() {
        return resetStatus_;
    }

    /** @param resetStatus the resetStatus field */
    public void setResetStatus(int resetStatus) {
        resetStatus_ = resetStatus;
    }

    /** @return the status field */
    public int getStatus() {
        return status_;
    }

    /** @param status the status field */
    public void setStatus(int status) {
        status_ = status;
    }

    /** @return the txDisabled field */
    public int getTxDisabled() {
        return txDisabled_;
    }

    /** @param txDisabled the txDisabled field */
    public void setTxDisabled(int txDisabled) {
        txDisabled_ = txDisabled;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInLinkStatus(" + "mode=" + mode_ + ", " + "resetStatus=" + resetStatus_ + ", " + "status=" + status_ + ", " + "txDisabled=" + txDisabled_ + ")";
    }
}
