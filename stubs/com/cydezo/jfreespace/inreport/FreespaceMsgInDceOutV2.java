/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: DceOutV2.
 */
public class FreespaceMsgInDceOutV2 extends HidInMsg {
    private int ax_;
    private int ay_;
    private int az_;
    private int mx_;
    private int my_;
    private int mz_;
    private int rx_;
    private int ry_;
    private int rz_;
    private int sampleBase_;
    private int temperature_;

    /** Creates an empty message. */
    public FreespaceMsgInDceOutV2() {
        super(MessageType.FREESPACE_MESSAGE_DCEOUTV2);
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

    /** @return the mx field */
    public int getMx() {
        return mx_;
    }

    /** @param mx the mx field */
    public void setMx(int mx) {
        mx_ = mx;
    }

    /** @return the my field */
    public int getMy() {
        return my_;
    }

    /** @param my the my field */
    public void setMy(int my) {
        my_ = my;
    }

    /** @return the mz field */
    public int getMz() {
        return mz_;
    }

    /** @param mz the mz field */
    public void setMz(int mz) {
        mz_ = mz;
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
        return "FreespaceMsgInDceOutV2(" + "ax=" + ax_ + ", " + "ay=" + ay_ + ", " + "az=" + az_ + ", " + "mx=" + mx_ + ", " + "my=" + my_ + ", " + "mz=" + mz_ + ", " + "rx=" + rx_ + ", " + "ry=" + ry_ + ", " + "rz=" + rz_ + ", " + "sampleBase=" + sampleBase_ + ", " + "temperature=" + temperature_ + ")";
    }
}
