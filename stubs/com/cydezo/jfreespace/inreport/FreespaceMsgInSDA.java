/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: SDA.
 */
public class FreespaceMsgInSDA extends HidInMsg {
    private int ax_;
    private int ay_;
    private int az_;
    private int buttons_;
    private int command_;
    private int deltaWheel_;
    private int rt_;
    private int rx_;
    private int ry_;
    private int rz_;
    private int sampleBaseV2_;
    private int xmov_;
    private int ymov_;

    /** Creates an empty message. */
    public FreespaceMsgInSDA() {
        super(MessageType.FREESPACE_MESSAGE_SDA);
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

    /** @return the buttons field */
    public int getButtons() {
        return buttons_;
    }

    /** @param buttons the buttons field */
    public void setButtons(int buttons) {
        buttons_ = buttons;
    }

    /** @return the command field */
    public int getCommand() {
        return command_;
    }

    /** @param command the command field */
    public void setCommand(int command) {
        command_ = command;
    }

    /** @return the deltaWheel field */
    public int getDeltaWheel() {
        return deltaWheel_;
    }

    /** @param deltaWheel the deltaWheel field */
    public void setDeltaWheel(int deltaWheel) {
        deltaWheel_ = deltaWheel;
    }

    /** @return the rt field */
    public int getRt() {
        return rt_;
    }

    /** @param rt the rt field */
    public void setRt(int rt) {
        rt_ = rt;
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

    /** @return the sampleBaseV2 field */
    public int getSampleBaseV2() {
        return sampleBaseV2_;
    }

    /** @param sampleBaseV2 the sampleBaseV2 field */
    public void setSampleBaseV2(int sampleBaseV2) {
        sampleBaseV2_ = sampleBaseV2;
    }

    /** @return the xmov field */
    public int getXmov() {
        return xmov_;
    }

    /** @param xmov the xmov field */
    public void setXmov(int xmov) {
        xmov_ = xmov;
    }

    /** @return the ymov field */
    public int getYmov() {
        return ymov_;
    }

    /** @param ymov the ymov field */
    public void setYmov(int ymov) {
        ymov_ = ymov;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInSDA(" + "ax=" + ax_ + ", " + "ay=" + ay_ + ", " + "az=" + az_ + ", " + "buttons=" + buttons_ + ", " + "command=" + command_ + ", " + "deltaWheel=" + deltaWheel_ + ", " + "rt=" + rt_ + ", " + "rx=" + rx_ + ", " + "ry=" + ry_ + ", " + "rz=" + rz_ + ", " + "sampleBaseV2=" + sampleBaseV2_ + ", " + "xmov=" + xmov_ + ", " + "ymov=" + ymov_ + ")";
    }
}
