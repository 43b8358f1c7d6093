/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: DataModeControlV2Response.
 */
public class FreespaceMsgInDataModeControlV2Response extends HidInMsg {
    private boolean ff0_;
    private boolean ff1_;
    private boolean ff2_;
    private boolean ff3_;
    private boolean ff4_;
    private boolean ff5_;
    private boolean ff6_;
    private boolean ff7_;
    private int formatSelect_;
    private int modeAndStatus_;
    private int packetSelect_;

    /** Creates an empty message. */
    public FreespaceMsgInDataModeControlV2Response() {
        super(MessageType.FREESPACE_MESSAGE_DATAMODECONTROLV2RESPONSE);
    }

    /** @return the ff0 field */
    public boolean getFf0() {
        return ff0_;
    }

    /** @param ff0 the ff0 field */
    public void setFf0(boolean ff0) {
        ff0_ = ff0;
    }

    /** @return the ff1 field */
    public boolean getFf1() {
        return ff1_;
    }

    /** @param ff1 the ff1 field */
    public void setFf1(boolean ff1) {
        ff1_ = ff1;
    }

    /** @return the ff2 field */
    public boolean getFf2() {
        return ff2_;
    }

    /** @param ff2 the ff2 field */
    public void setFf2(boolean ff2) {
        ff2_ = ff2;
    }

    /** @return the ff3 field */
    public boolean getFf3() {
        return ff3_;
    }

    /** @param ff3 the ff3 field */
    public void setFf3(boolean ff3) {
        ff3_ = ff3;
    }

    /** @return the ff4 field */
    public boolean getFf4() {
        return ff4_;
    }

    /** @param ff4 the ff4 field */
    public void setFf4(boolean ff4) {
        ff4_ = ff4;
    }

    /** @return the ff5 field */
    public boolean getFf5() {
        return ff5_;
    }

    /** @param ff5 the ff5 field */
    public void setFf5(boolean ff5) {
        ff5_ = ff5;
    }

    /** @return the ff6 field */
    public boolean getFf6() {
        return ff6_;
    }

    /** @param ff6 the ff6 field */
    public void setFf6(boolean ff6) {
        ff6_ = ff6;
    }

    /** @return the ff7 field */
    public boolean getFf7() {
        return ff7_;
    }

    /** @param ff7 the ff7 field */
    public void setFf7(boolean ff7) {
        ff7_ = ff7;
    }

    /** @return the formatSelect field */
    public int getFormatSelect() {
        return formatSelect_;
    }

    /** @param formatSelect the formatSelect field */
    public void setFormatSelect(int formatSelect) {
        formatSelect_ = formatSelect;
    }

    /** @return the modeAndStatus field */
    public int getModeAndStatus() {
        return modeAndStatus_;
    }

    /** @param modeAndStatus the modeAndStatus field */
    public void setModeAndStatus(int modeAndStatus) {
        modeAndStatus_ = modeAndStatus;
    }

    /** @return the packetSelect field */
    public int getPacketSelect() {
        return packetSelect_;
    }

    /** @param packetSelect the packetSelect field */
    public void setPacketSelect(int packetSelect) {
        packetSelect_ = packetSelect;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInDataModeControlV2Response(" + "ff0=" + ff0_ + ", " + "ff1=" + ff1_ + ", " + "ff2=" + ff2_ + ", " + "ff3=" + ff3_ + ", " + "ff4=" + ff4_ + ", " + "ff5=" + ff5_ + ", " + "ff6=" + ff6_ + ", " + "ff7=" + ff7_ + ", " + "formatSelect=" + formatSelect_ + ", " + "modeAndStatus=" + modeAndStatus_ + ", " + "packetSelect=" + packetSelect_ + ")";
    }
}
