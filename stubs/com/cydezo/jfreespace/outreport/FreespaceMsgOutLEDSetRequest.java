/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: LEDSetRequest.
 */
public class FreespaceMsgOutLEDSetRequest extends HidOutMsg {
    private byte onOff_;
    private int selectLED_;

    /** Creates an empty message. */
    public FreespaceMsgOutLEDSetRequest() {
    }

    /** @return the onOff field */
    public byte getOnOff() {
        return onOff_;
    }

    /** @param onOff the onOff field */
    public void setOnOff(byte onOff) {
        onOff_ = onOff;
    }

    /** @return the selectLED field */
    public int getSelectLED() {
        return selectLED_;
    }

    /** @param selectLED the selectLED field */
    public void setSelectLED(int selectLED) {
        selectLED_ = selectLED;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutLEDSetRequest(" + "onOff=" + onOff_ + ", " + "selectLED=" + selectLED_ + ")";
    }
}
