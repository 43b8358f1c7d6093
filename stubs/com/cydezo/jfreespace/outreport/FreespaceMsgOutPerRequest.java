/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: PerRequest.
 */
public class FreespaceMsgOutPerRequest extends HidOutMsg {
    private byte op_;
    private int[] payload_;

    /** Creates an empty message. */
    public FreespaceMsgOutPerRequest() {
    }

    /** @return the op field */
    public byte getOp() {
        return op_;
    }

    /** @param op the op field */
    public void setOp(byte op) {
        op_ = op;
    }

    /** @return the payload field */
    public int[] getPayload() {
        return payload_;
    }

    /** @param payload the payload field */
    public void setPayload(int[] payload) {
        payload_ = payload;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutPerRequest(" + "op=" + op_ + ", " + "payload=" + java.util.Arrays.toString(payload_) + ")";
    }
}
