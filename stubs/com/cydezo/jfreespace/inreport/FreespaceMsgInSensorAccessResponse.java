/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: SensorAccessResponse.
 */
public class FreespaceMsgInSensorAccessResponse extends HidInMsg {
    private int device_;
    private int flags_;
    private int[] readData_;
    private int reg_;

    /** Creates an empty message. */
    public FreespaceMsgInSensorAccessResponse() {
        super(MessageType.FREESPACE_MESSAGE_SENSORACCESSRESPONSE);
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

    /** @return the readData field */
    public int[] getReadData() {
        return readData_;
    }

    /** @param readData the readData field */
    public void setReadData(int[] readData) {
        readData_ = readData;
    }

    /** @return the reg field */
    public int getReg() {
        return reg_;
    }

    /** @param reg the reg field */
    public void setReg(int reg) {
        reg_ = reg;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInSensorAccessResponse(" + "device=" + device_ + ", " + "flags=" + flags_ + ", " + "readData=" + java.util.Arrays.toString(readData_) + ", " + "reg=" + reg_ + ")";
    }
}
