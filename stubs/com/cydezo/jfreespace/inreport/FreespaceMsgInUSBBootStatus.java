/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: USBBootStatus.
 */
public class FreespaceMsgInUSBBootStatus extends HidInMsg {
    private int errCode_;
    private int flashState_;
    private int offset_;
    private int state_;
    private int windowEnd_;

    /** Creates an empty message. */
    public FreespaceMsgInUSBBootStatus() {
        super(MessageType.FREESPACE_MESSAGE_USBBOOTSTATUS);
    }

    /** @return the errCode field */
    public int getErrCode() {
        return errCode_;
    }

    /** @param errCode the errCode field */
    public void setErrCode(int errCode) {
        errCode_ = errCode;
    }

    /** @return the flashState field */
    public int getFlashState() {
        return flashState_;
    }

    /** @param flashState the flashState field */
    public void setFlashState(int flashState) {
        flashState_ = flashState;
    }

    /** @return the offset field */
    public int getOffset() {
        return offset_;
    }

    /** @param offset the offset field */
    public void setOffset(int offset) {
        offset_ = offset;
    }

    /** @return the state field */
    public int getState() {
        return state_;
    }

    /** @param state the state field */
    public void setState(int state) {
        state_ = state;
    }

    /** @return the windowEnd field */
    public int getWindowEnd() {
        return windowEnd_;
    }

    /** @param windowEnd the windowEnd field */
    public void setWindowEnd(int windowEnd) {
        windowEnd_ = windowEnd;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInUSBBootStatus(" + "errCode=" + errCode_ + ", " + "flashState=" + flashState_ + ", " + "offset=" + offset_ + ", " + "state=" + state_ + ", " + "windowEnd=" + windowEnd_ + ")";
    }
}
