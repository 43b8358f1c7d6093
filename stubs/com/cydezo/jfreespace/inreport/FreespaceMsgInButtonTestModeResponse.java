/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: ButtonTestModeResponse.
 */
public class FreespaceMsgInButtonTestModeResponse extends HidInMsg {
    private int button_;
    private int press_;
    private int status_;

    /** Creates an empty message. */
    public FreespaceMsgInButtonTestModeResponse() {
        super(MessageType.FREESPACE_MESSAGE_BUTTONTESTMODERESPONSE);
    }

    /** @return the button field */
    public int getButton() {
        return button_;
    }

    /** @param button the button field */
    public void setButton(int button) {
        button_ = button;
    }

    /** @return the press field */
    public int getPress() {
        return press_;
    }

    /** @param press the press field */
    public void setPress(int press) {
        press_ = press;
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
        return "FreespaceMsgInButtonTestModeResponse(" + "button=" + button_ + ", " + "press=" + press_ + ", " + "status=" + status_ + ")";
    }
}
