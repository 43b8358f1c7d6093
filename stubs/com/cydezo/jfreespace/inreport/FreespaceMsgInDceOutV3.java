/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: DceOutV3.
 */
public class FreespaceMsgInDceOutV3 extends HidInMsg {
    private int ax_;
    private int ay_;
    private int az_;
    private int rx_;
    private int ry_;
    private int rz_;
    private int sampleBase_;
    private int temperature_;

    /** Creates an empty message. */
    public FreespaceMsgInDceOutV3() {
        super(MessageType.FREESPACE_MESSAGE_DCEOUTV3);
    }

    /** @return the ax field */
    public int getAx() {
        return ax_;
    }

    /** @param ax the ax field */
    public void setAx(int ax) {
        ax_ = ax;
    }

    /** @return the ay field */
    public int getAy() {
        return ay_;
    }

    /** @param ay the ay field */
    public void setAy(int ay) {
        ay_ = ay;
    }

    /** @return the az field */
    public int getAz() {
        return az_;
    }

    /** @param az the az field */
    public void setAz(int az) {
        az_ = az;
    }

    /** @return the rx field */
    public int getRx() {
        return rx_;
    }

    /** @param rx the rx field */
    public void setRx(int rx) {
        rx_ = rx;
    }

    /** @return the ry field */
    public int getRy() {
        return ry_;
    }

    /** @param ry the ry field */
    public void setRy(int ry) {
        ry_ = ry;
    }

    /** @return the rz field */
    public int getRz() {
        return rz_;
    }

    /** @param rz the rz field */
    public void setRz(int rz) {
        rz_ = rz;
    }

    /** @return the sampleBase field */
    public int getSampleBase() {
        return sampleBase_;
    }

    /** @param sampleBase the sampleBase field */
    public void setSampleBase(int sampleBase) {
        sampleBase_ = sampleBase;
    }

    /** @return the temperature field */
    public int getTemperature() {
        return temperature_;
    }

    /** @param temperature the temperature field */
    public void setTemperature(int temperature) {
        temperature_ = temperature;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInDceOutV3(" + "ax=" + ax_ + ", " + "ay=" + ay_ + ", " + "az=" + az_ + ", " + "rx=" + rx_ + ", " + "ry=" + ry_ + ", " + "rz=" + rz_ + ", " + "sampleBase=" + sampleBase_ + ", " + "temperature=" + temperature_ + ")";
    }
}
