/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: DebugRequest.
 */
public class FreespaceMsgOutDebugRequest extends HidOutMsg {
    private int[] payload_;
    private int[] payloadV2_;

    /** Creates an empty message. */
    public FreespaceMsgOutDebugRequest() {
    }

    /** @return the payload field */
    public int[] getPayload() {
        return payload_;
    }

    /** @param payload the payload field */
    public void setPayload(int[] payload) {
        payload_ = payload;
    }

    /** @return the payloadV2 field */
    public int[] getPayloadV2() {
        return payloadV2_;
    }

    /** @param payloadV2 the payloadV2 field */
    public void setPayloadV2(int[] payloadV2) {
        payloadV2_ = payloadV2;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutDebugRequest(" + "payload=" + java.util.Arrays.toString(payload_) + ", " + "payloadV2=" + java.util.Arrays.toString(payloadV2_) + ")";
    }
}
