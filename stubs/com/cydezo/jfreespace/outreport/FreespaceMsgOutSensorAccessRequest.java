/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: SensorAccessRequest.
 */
public class FreespaceMsgOutSensorAccessRequest extends HidOutMsg {
    private int device_;
    private int flags_;
    private int reg_;
    private int[] writeData_;

    /** Creates an empty message. */
    public FreespaceMsgOutSensorAccessRequest() {
    }

    /** @return the device field */
    public int getDevice() {
        return device_;
    }

    /** @param device the device field */
    public void setDevice(int device) {
        device_ = device;
    }

    /** @return the flags field */
    public int getFlags() {
        return flags_;
    }

    /** @param flags the flags field */
    public void setFlags(int flags) {
        flags_ = flags;
    }

    /** @return the reg field */
    public int getReg() {
        return reg_;
    }

    /** @param reg the reg field */
    public void setReg(int reg) {
        reg_ = reg;
    }

    /** @return the writeData field */
    public int[] getWriteData() {
        return writeData_;
    }

    /** @param writeData the writeData field */
    public void setWriteData(int[] writeData) {
        writeData_ = writeData;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutSensorAccessRequest(" + "device=" + device_ + ", " + "flags=" + flags_ + ", " + "reg=" + reg_ + ", " + "writeData=" + java.util.Arrays.toString(writeData_) + ")";
    }
}
