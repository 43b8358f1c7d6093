/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: SensorDriverResponse.
 */
public class FreespaceMsgInSensorDriverResponse extends HidInMsg {
    private int numSensors_;
    private int response_;
    private int sensorId0_;
    private int sensorId1_;
    private int sensorId2_;
    private int sensorId3_;
    private int sensorId4_;
    private int sensorId5_;
    private int typeState0_;
    private int typeState1_;
    private int typeState2_;
    private int typeState3_;
    private int typeState4_;
    private int typeState5_;

    /** Creates an empty message. */
    public FreespaceMsgInSensorDriverResponse() {
        super(MessageType.FREESPACE_MESSAGE_SENSORDRIVERRESPONSE);
    }

    /** @return the numSensors field */
    public int getNumSensors() {
        return numSensors_;
    }

    /** @param numSensors the numSensors field */
    public void setNumSensors(int numSensors) {
        numSensors_ = numSensors;
    }

    /** @return the response field */
    public int getResponse() {
        return response_;
    }

    /** @param response the response field */
    public void setResponse(int response) {
        response_ = response;
    }

    /** @return the sensorId0 field */
    public int getSensorId0() {
        return sensorId0_;
    }

    /** @param sensorId0 the sensorId0 field */
    public void setSensorId0(int sensorId0) {
        sensorId0_ = sensorId0;
    }

    /** @return the sensorId1 field */
    public int getSensorId1() {
        return sensorId1_;
    }

    /** @param sensorId1 the sensorId1 field */
    public void setSensorId1(int sensorId1) {
        sensorId1_ = sensorId1;
    }

    /** @return the sensorId2 field */
    public int getSensorId2() {
        return sensorId2_;
    }

    /** @param sensorId2 the sensorId2 field */
    public void setSensorId2(int sensorId2) {
        sensorId2_ = sensorId2;
    }

    /** @return the sensorId3 field */
    public int getSensorId3() {
        return sensorId3_;
    }

    /** @param sensorId3 the sensorId3 field */
    public void setSensorId3(int sensorId3) {
        sensorId3_ = sensorId3;
    }

    /** @return the sensorId4 field */
    public int getSensorId4() {
        return sensorId4_;
    }

    /** @param sensorId4 the sensorId4 field */
    public void setSensorId4(int sensorId4) {
        sensorId4_ = sensorId4;
    }

    /** @return the sensorId5 field */
    public int getSensorId5() {
        return sensorId5_;
    }

    /** @param sensorId5 the sensorId5 field */
    public void setSensorId5(int sensorId5) {
        sensorId5_ = sensorId5;
    }

    /** @return the typeState0 field */
    public int getTypeState0() {
        return typeState0_;
    }

    /** @param typeState0 the typeState0 field */
    public void setTypeState0(int typeState0) {
        typeState0_ = typeState0;
    }

    /** @return the typeState1 field */
    public int getTypeState1() {
        return typeState1_;
    }

    /** @param typeState1 the typeState1 field */
    public void setTypeState1(int typeState1) {
        typeState1_ = typeState1;
    }

    /** @return the typeState2 field */
    public int getTypeState2() {
        return typeState2_;
    }

    /** @param typeState2 the typeState2 field */
    public void setTypeState2(int typeState2) {
        typeState2_ = typeState2;
    }

    /** @return the typeState3 field */
    public int getTypeState3() {
        return typeState3_;
    }

    /** @param typeState3 the typeState3 field */
    public void setTypeState3(int typeState3) {
        typeState3_ = typeState3;
    }

    /** @return the typeState4 field */
    public int getTypeState4() {
        return typeState4_;
    }

    /** @param typeState4 the typeState4 field */
    public void setTypeState4(int typeState4) {
        typeState4_ = typeState4;
    }

    /** @return the typeState5 field */
    public int getTypeState5() {
        return typeState5_;
    }

    /** @param typeState5 the typeState5 field */
    public void setTypeState5(int typeState5) {
        typeState5_ = typeState5;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInSensorDriverResponse(" + "numSensors=" + numSensors_ + ", " + "response=" + response_ + ", " + "sensorId0=" + sensorId0_ + ", " + "sensorId1=" + sensorId1_ + ", " + "sensorId2=" + sensorId2_ + ", " + "sensorId3=" + sensorId3_ + ", " + "sensorId4=" + sensorId4_ + ", " + "sensorId5=" + sensorId5_ + ", " + "typeState0=" + typeState0_ + ", " + "typeState1=" + typeState1_ + ", " + "typeState2=" + typeState2_ + ", " + "typeState3=" + typeState3_ + ", " + "typeState4=" + typeState4_ + ", " + "typeState5=" + typeState5_ + ")";
    }
}
