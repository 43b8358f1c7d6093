/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: BodyUserFrame.
 */
public class FreespaceMsgInBodyUserFrame extends HidInMsg {
    private int angularPosA_;
    private int angularPosB_;
    private int angularPosC_;
    private int angularPosD_;
    private int angularVelX_;
    private int angularVelY_;
    private int angularVelZ_;
    private boolean button1_;
    private boolean button2_;
    private boolean button3_;
    private boolean button4_;
    private boolean button5_;
    private boolean button6_;
    private boolean button7_;
    private boolean button8_;
    private int deltaWheel_;
    private int deltaX_;
    private int deltaY_;
    private int linearAccelX_;
    private int linearAccelY_;
    private int linearAccelZ_;
    private int linearPosX_;
    private int linearPosY_;
    private int linearPosZ_;
    private int sequenceNumber_;

    /** Creates an empty message. */
    public FreespaceMsgInBodyUserFrame() {
        super(MessageType.FREESPACE_MESSAGE_BODYUSERFRAME);
    }

    /** @return the angularPosA field */
    public int getAngularPosA() {
        return angularPosA_;
    }

    /** @param angularPosA the angularPosA field */
    public void setAngularPosA(int angularPosA) {
        angularPosA_ = angularPosA;
    }

    /** @return the angularPosB field */
    public int getAngularPosB() {
        return angularPosB_;
    }

    /** @param angularPosB the angularPosB field */
    public void setAngularPosB(int angularPosB) {
        angularPosB_ = angularPosB;
    }

    /** @return the angularPosC field */
    public int getAngularPosC() {
        return angularPosC_;
    }

    /** @param angularPosC the angularPosC field */
    public void setAngularPosC(int angularPosC) {
        angularPosC_ = angularPosC;
    }

    /** @return the angularPosD field */
    public int getAngularPosD() {
        return angularPosD_;
    }

    /** @param angularPosD the angularPosD field */
    public void setAngularPosD(int angularPosD) {
        angularPosD_ = angularPosD;
    }

    /** @return the angularVelX field */
    public int getAngularVelX() {
        return angularVelX_;
    }

    /** @param angularVelX the angularVelX field */
    public void setAngularVelX(int angularVelX) {
        angularVelX_ = angularVelX;
    }

    /** @return the angularVelY field */
    public int getAngularVelY() {
        return angularVelY_;
    }

    /** @param angularVelY the angularVelY field */
    public void setAngularVelY(int angularVelY) {
        angularVelY_ = angularVelY;
    }

    /** @return the angularVelZ field */
    public int getAngularVelZ() {
        return angularVelZ_;
    }

    /** @param angularVelZ the angularVelZ field */
    public void setAngularVelZ(int angularVelZ) {
        angularVelZ_ = angularVelZ;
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

    /** @return the deltaWheel field */
    public int getDeltaWheel() {
        return deltaWheel_;
    }

    /** @param deltaWheel the deltaWheel field */
    public void setDeltaWheel(int deltaWheel) {
        deltaWheel_ = deltaWheel;
    }

    /** @return the deltaX field */
    public int getDeltaX() {
        return deltaX_;
    }

    /** @param deltaX the deltaX field */
    public void setDeltaX(int deltaX) {
        deltaX_ = deltaX;
    }

    /** @return the deltaY field */
    public int getDeltaY() {
        return deltaY_;
    }

    /** @param deltaY the deltaY field */
    public void setDeltaY(int deltaY) {
        deltaY_ = deltaY;
    }

    /** @return the linearAccelX field */
    public int getLinearAccelX() {
        return linearAccelX_;
    }

    /** @param linearAccelX the linearAccelX field */
    public void setLinearAccelX(int linearAccelX) {
        linearAccelX_ = linearAccelX;
    }

    /** @return the linearAccelY field */
    public int getLinearAccelY() {
        return linearAccelY_;
    }

    /** @param linearAccelY the linearAccelY field */
    public void setLinearAccelY(int linearAccelY) {
        linearAccelY_ = linearAccelY;
    }

    /** @return the linearAccelZ field */
    public int getLinearAccelZ() {
        return linearAccelZ_;
    }

    /** @param linearAccelZ the linearAccelZ field */
    public void setLinearAccelZ(int linearAccelZ) {
        linearAccelZ_ = linearAccelZ;
    }

    /** @return the linearPosX field */
    public int getLinearPosX() {
        return linearPosX_;
    }

    /** @param linearPosX the linearPosX field */
    public void setLinearPosX(int linearPosX) {
        linearPosX_ = linearPosX;
    }

    /** @return the linearPosY field */
    public int getLinearPosY() {
        return linearPosY_;
    }

    /** @param linearPosY the linearPosY field */
    public void setLinearPosY(int linearPosY) {
        linearPosY_ = linearPosY;
    }

    /** @return the linearPosZ field */
    public int getLinearPosZ() {
        return linearPosZ_;
    }

    /** @param linearPosZ the linearPosZ field */
    public void setLinearPosZ(int linearPosZ) {
        linearPosZ_ = linearPosZ;
    }

    /** @return the sequenceNumber field */
    public int getSequenceNumber() {
        return sequenceNumber_;
    }

    /** @param sequenceNumber the sequenceNumber field */
    public void setSequenceNumber(int sequenceNumber) {
        sequenceNumber_ = sequenceNumber;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInBodyUserFrame(" + "angularPosA=" + angularPosA_ + ", " + "angularPosB=" + angularPosB_ + ", " + "angularPosC=" + angularPosC_ + ", " + "angularPosD=" + angularPosD_ + ", " + "angularVelX=" + angularVelX_ + ", " + "angularVelY=" + angularVelY_ + ", " + "angularVelZ=" + angularVelZ_ + ", " + "button1=" + button1_ + ", " + "button2=" + button2_ + ", " + "button3=" + button3_ + ", " + "button4=" + button4_ + ", " + "button5=" + button5_ + ", " + "button6=" + button6_ + ", " + "button7=" + button7_ + ", " + "button8=" + button8_ + ", " + "deltaWheel=" + deltaWheel_ + ", " + "deltaX=" + deltaX_ + ", " + "deltaY=" + deltaY_ + ", " + "linearAccelX=" + linearAccelX_ + ", " + "linearAccelY=" + linearAccelY_ + ", " + "linearAccelZ=" + linearAccelZ_ + ", " + "linearPosX=" + linearPosX_ + ", " + "linearPosY=" + linearPosY_ + ", " + "linearPosZ=" + linearPosZ_ + ", " + "sequenceNumber=" + sequenceNumber_ + ")";
    }
}
