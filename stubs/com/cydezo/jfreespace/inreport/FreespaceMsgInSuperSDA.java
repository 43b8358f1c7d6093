/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: SuperSDA.
 */
public class FreespaceMsgInSuperSDA extends HidInMsg {
    private int ax_;
    private int ay_;
    private int az_;
    private boolean button1_;
    private boolean button2_;
    private boolean button3_;
    private boolean button4_;
    private boolean button5_;
    private boolean button6_;
    private boolean button7_;
    private boolean button8_;
    private int cmd_;
    private int dx_;
    private int dy_;
    private int mx_;
    private int my_;
    private int mz_;
    private int rt_;
    private int rx_;
    private int ry_;
    private int rz_;
    private int sampleBase_;
    private int wheel_;

    /** Creates an empty message. */
    public FreespaceMsgInSuperSDA() {
        super(MessageType.FREESPACE_MESSAGE_SUPERSDA);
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

    /** @return the button1 field */
    public boolean getButton1() {
        return button1_;
    }

    /** @param button1 the button1 field */
    public void setButton1(boolean button1) {
        button1_ = button1;
    }

    /** @return the button2 field */
    public boolean getButton2() {
        return button2_;
    }

    /** @param button2 the button2 field */
    public void setButton2(boolean button2) {
        button2_ = button2;
    }

    /** @return the button3 field */
    public boolean getButton3() {
        return button3_;
    }

    /** @param button3 the button3 field */
    public void setButton3(boolean button3) {
        button3_ = button3;
    }

    /** @return the button4 field */
    public boolean getButton4() {
        return button4_;
    }

    /** @param button4 the button4 field */
    public void setButton4(boolean button4) {
        button4_ = button4;
    }

    /** @return the button5 field */
    public boolean getButton5() {
        return button5_;
    }

    /** @param button5 the button5 field */
    public void setButton5(boolean button5) {
        button5_ = button5;
    }

    /** @return the button6 field */
    public boolean getButton6() {
        return button6_;
    }

    /** @param button6 the button6 field */
    public void setButton6(boolean button6) {
        button6_ = button6;
    }

    /** @return the button7 field */
    public boolean getButton7() {
        return button7_;
    }

    /** @param button7 the button7 field */
    public void setButton7(boolean button7) {
        button7_ = button7;
    }

    /** @return the button8 field */
    public boolean getButton8() {
        return button8_;
    }

    /** @param button8 the button8 field */
    public void setButton8(boolean button8) {
        button8_ = button8;
    }

    /** @return the cmd field */
    public int getCmd() {
        return cmd_;
    }

    /** @param cmd the cmd field */
    public void setCmd(int cmd) {
        cmd_ = cmd;
    }

    /** @return the dx field */
    public int getDx() {
        return dx_;
    }

    /** @param dx the dx field */
    public void setDx(int dx) {
        dx_ = dx;
    }

    /** @return the dy field */
    public int getDy() {
        return dy_;
    }

    /** @param dy the dy field */
    public void setDy(int dy) {
        dy_ = dy;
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

    /** @return the sampleBase field */
    public int getSampleBase() {
        return sampleBase_;
    }

    /** @param sampleBase the sampleBase field */
    public void setSampleBase(int sampleBase) {
        sampleBase_ = sampleBase;
    }

    /** @return the wheel field */
    public int getWheel() {
        return wheel_;
    }

    /** @param wheel the wheel field */
    public void setWheel(int wheel) {
        wheel_ = wheel;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInSuperSDA(" + "ax=" + ax_ + ", " + "ay=" + ay_ + ", " + "az=" + az_ + ", " + "button1=" + button1_ + ", " + "button2=" + button2_ + ", " + "button3=" + button3_ + ", " + "button4=" + button4_ + ", " + "button5=" + button5_ + ", " + "button6=" + button6_ + ", " + "button7=" + button7_ + ", " + "button8=" + button8_ + ", " + "cmd=" + cmd_ + ", " + "dx=" + dx_ + ", " + "dy=" + dy_ + ", " + "mx=" + mx_ + ", " + "my=" + my_ + ", " + "mz=" + mz_ + ", " + "rt=" + rt_ + ", " + "rx=" + rx_ + ", " + "ry=" + ry_ + ", " + "rz=" + rz_ + ", " + "sampleBase=" + sampleBase_ + ", " + "wheel=" + wheel_ + ")";
    }
}
