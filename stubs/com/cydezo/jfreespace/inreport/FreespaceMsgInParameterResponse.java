/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: ParameterResponse.
 */
public class FreespaceMsgInParameterResponse extends HidInMsg {
    private int address_;
    private int device_;
    private int status_;
    private int value_;

    /** Creates an empty message. */
    public FreespaceMsgInParameterResponse() {
        super(MessageType.FREESPACE_MESSAGE_PARAMETERRESPONSE);
    }

    /** @return the address field */
    public int getAddress() {
        return address_;
    }

    /** @param address the address field */
    public void setAddress(int address) {
        address_ = address;
    }

    /** @return the device field */
    public int getDevice() {
        return device_;
    }

    /** @param device the device field */
    public void setDevice(int device) {
        device_ = device;
    }

    /** @return the status field */
    public int getStatus() {
        return status_;
    }

    /** @param status the status field */
    public void setStatus(int status) {
        status_ = status;
    }

    /** @return the value field */
    public int getValue() {
        return value_;
    }

    /** @param value the value field */
    public void setValue(int value) {
        value_ = value;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInParameterResponse(" + "address=" + address_ + ", " + "device=" + device_ + ", " + "status=" + status_ + ", " + "value=" + value_ + ")";
    }
}
