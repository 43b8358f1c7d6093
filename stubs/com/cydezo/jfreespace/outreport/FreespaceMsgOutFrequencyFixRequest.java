/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: FrequencyFixRequest.
 */
public class FreespaceMsgOutFrequencyFixRequest extends HidOutMsg {
    private byte channel0_;
    private byte channel1_;
    private byte channel2_;
    private byte channel3_;
    private byte channel4_;
    private byte device_;

    /** Creates an empty message. */
    public FreespaceMsgOutFrequencyFixRequest() {
    }

    /** @return the channel0 field */
    public byte getChannel0() {
        return channel0_;
    }

    /** @param channel0 the channel0 field */
    public void setChannel0(byte channel0) {
        channel0_ = channel0;
    }

    /** @return the channel1 field */
    public byte getChannel1() {
        return channel1_;
    }

    /** @param channel1 the channel1 field */
    public void setChannel1(byte channel1) {
        channel1_ = channel1;
    }

    /** @return the channel2 field */
    public byte getChannel2() {
        return channel2_;
    }

    /** @param channel2 the channel2 field */
    public void setChannel2(byte channel2) {
        channel2_ = channel2;
    }

    /** @return the channel3 field */
    public byte getChannel3() {
        return channel3_;
    }

    /** @param channel3 the channel3 field */
    public void setChannel3(byte channel3) {
        channel3_ = channel3;
    }

    /** @return the channel4 field */
    public byte getChannel4() {
        return channel4_;
    }

    /** @param channel4 the channel4 field */
    public void setChannel4(byte channel4) {
        channel4_ = channel4;
    }

    /** @return the device field */
    public byte getDevice() {
        return device_;
    }

    /** @param device the device field */
    public void setDevice(byte device) {
        device_ = device;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutFrequencyFixRequest(" + "channel0=" + channel0_ + ", " + "channel1=" + channel1_ + ", " + "channel2=" + channel2_ + ", " + "channel3=" + channel3_ + ", " + "channel4=" + channel4_ + ", " + "device=" + device_ + ")";
    }
}
