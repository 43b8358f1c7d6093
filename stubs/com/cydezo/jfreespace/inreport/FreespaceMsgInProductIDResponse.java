/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: ProductIDResponse.
 */
public class FreespaceMsgInProductIDResponse extends HidInMsg {
    private int deviceClass_;
    private int serialNumber_;
    private boolean startup_;
    private int swBuildNumber_;
    private int swPartNumber_;
    private int swVersionMajor_;
    private int swVersionMinor_;
    private int swVersionPatch_;
    private int swicn_;

    /** Creates an empty message. */
    public FreespaceMsgInProductIDResponse() {
        super(MessageType.FREESPACE_MESSAGE_PRODUCTIDRESPONSE);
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

    /** @return the startup field */
    public boolean getStartup() {
        return startup_;
    }

    /** @param startup the startup field */
    public void setStartup(boolean startup) {
        startup_ = startup;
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

    /** @return the swicn field */
    public int getSwicn() {
        return swicn_;
    }

    /** @param swicn the swicn field */
    public void setSwicn(int swicn) {
        swicn_ = swicn;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInProductIDResponse(" + "deviceClass=" + deviceClass_ + ", " + "serialNumber=" + serialNumber_ + ", " + "startup=" + startup_ + ", " + "swBuildNumber=" + swBuildNumber_ + ", " + "swPartNumber=" + swPartNumber_ + ", " + "swVersionMajor=" + swVersionMajor_ + ", " + "swVersionMinor=" + swVersionMinor_ + ", " + "swVersionPatch=" + swVersionPatch_ + ", " + "swicn=" + swicn_ + ")";
    }
}
