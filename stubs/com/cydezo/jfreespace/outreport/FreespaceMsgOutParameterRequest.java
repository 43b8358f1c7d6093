/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: ParameterRequest.
 */
public class FreespaceMsgOutParameterRequest extends HidOutMsg {
    private int address_;
    private byte command_;
    private byte device_;
    private int value_;

    /** Creates an empty message. */
    public FreespaceMsgOutParameterRequest() {
    }

    /** @return the address field */
    public int getAddress() {
        return address_;
    }

    /** @param address the address field */
    public void setAddress(int address) {
        address_ = address;
    }

    /** @return the command field */
    public byte getCommand() {
        return command_;
    }

    /** @param command the command field */
    public void setCommand(byte command) {
        command_ = command;
    }

    /** @return the device field */
    public byte getDevice() {
        return device_;
    }

    /** @param device the device field */
    public void setDevice(byte device) {
        device_ = device;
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
        return "FreespaceMsgOutParameterRequest(" + "address=" + address_ + ", " + "command=" + command_ + ", " + "device=" + device_ + ", " + "value=" + value_ + ")";
    }
}
