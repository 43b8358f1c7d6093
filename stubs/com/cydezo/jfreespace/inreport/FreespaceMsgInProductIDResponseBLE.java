/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: ProductIDResponseBLE.
 */
public class FreespaceMsgInProductIDResponseBLE extends HidInMsg {
    private int deviceClass_;
    private int serialNumber_;
    private int swBuildNumber_;
    private int swPartNumber_;
    private int swVersionMajor_;
    private int swVersionMinor_;
    private int swVersionPatch_;

    /** Creates an empty message. */
    public FreespaceMsgInProductIDResponseBLE() {
        super(MessageType.FREESPACE_MESSAGE_PRODUCTIDRESPONSEBLE);
    }

    /** @return the deviceClass field */
    public int getDeviceClass() {
        return deviceClass_;
    }

    /** @param deviceClass the deviceClass field */
    public void setDeviceClass(int deviceClass) {
        deviceClass_ = deviceClass;
    }

    /** @return the serialNumber field */
    public int getSerialNumber() {
        return serialNumber_;
    }

    /** @param serialNumber the serialNumber field */
    public void setSerialNumber(int serialNumber) {
        serialNumber_ = serialNumber;
    }

    /** @return the swBuildNumber field */
    public int getSwBuildNumber() {
        return swBuildNumber_;
    }

    /** @param swBuildNumber the swBuildNumber field */
    public void setSwBuildNumber(int swBuildNumber) {
        swBuildNumber_ = swBuildNumber;
    }

    /** @return the swPartNumber field */
    public int getSwPartNumber() {
        return swPartNumber_;
    }

    /** @param swPartNumber the swPartNumber field */
    public void setSwPartNumber(int swPartNumber) {
        swPartNumber_ = swPartNumber;
    }

    /** @return the swVersionMajor field */
    public int getSwVersionMajor() {
        return swVersionMajor_;
    }

    /** @param swVersionMajor the swVersionMajor field */
    public void setSwVersionMajor(int swVersionMajor) {
        swVersionMajor_ = swVersionMajor;
    }

    /** @return the swVersionMinor field */
    public int getSwVersionMinor() {
        return swVersionMinor_;
    }

    /** @param swVersionMinor the swVersionMinor field */
    public void setSwVersionMinor(int swVersionMinor) {
        swVersionMinor_ = swVersionMinor;
    }

    /** @return the swVersionPatch field */
    public int getSwVersionPatch() {
        return swVersionPatch_;
    }

    /** @param swVersionPatch the swVersionPatch field */
    public void setSwVersionPatch(int swVersionPatch) {
        swVersionPatch_ = swVersionPatch;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInProductIDResponseBLE(" + "deviceClass=" + deviceClass_ + ", " + "serialNumber=" + serialNumber_ + ", " + "swBuildNumber=" + swBuildNumber_ + ", " + "swPartNumber=" + swPartNumber_ + ", " + "swVersionMajor=" + swVersionMajor_ + ", " + "swVersionMinor=" + swVersionMinor_ + ", " + "swVersionPatch=" + swVersionPatch_ + ")";
    }
}
