/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: StatisticsResponse.
 */
public class FreespaceMsgInStatisticsResponse extends HidInMsg {
    private int[] payload_;
    private int[] payloadV2_;
    private int type_;

    /** Creates an empty message. */
    public FreespaceMsgInStatisticsResponse() {
        super(MessageType.FREESPACE_MESSAGE_STATISTICSRESPONSE);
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

    /** @return the type field */
    public int getType() {
        return type_;
    }

    /** @param type the type field */
    public void setType(int type) {
        type_ = type;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInStatisticsResponse(" + "payload=" + java.util.Arrays.toString(payload_) + ", " + "payloadV2=" + java.util.Arrays.toString(payloadV2_) + ", " + "type=" + type_ + ")";
    }
}
