/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: SensorDriverRequest.
 */
public class FreespaceMsgOutSensorDriverRequest extends HidOutMsg {
    private int numSensors_;
    private int request_;
    private int sensorId0_;
    private int sensorId1_;
    private int sensorId2_;
    private int sensorId3_;
    private int sensorId4_;
    private int sensorId5_;
    private int state0_;
    private int state1_;
    private int state2_;
    private int state3_;
    private int state4_;
    private int state5_;

    /** Creates an empty message. */
    public FreespaceMsgOutSensorDriverRequest() {
    }

    /** @return the numSensors field */
    public int getNumSensors() {
        return numSensors_;
    }

    /** @param numSensors the numSensors field */
    public void setNumSensors(int numSensors) {
        numSensors_ = numSensors;
    }

    /** @return the request field */
    public int getRequest() {
        return request_;
    }

    /** @param request the request field */
    public void setRequest(int request) {
        request_ = request;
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

    /** @return the state0 field */
    public int getState0() {
        return state0_;
    }

    /** @param state0 the state0 field */
    public void setState0(int state0) {
        state0_ = state0;
    }

    /** @return the state1 field */
    public int getState1() {
        return state1_;
    }

    /** @param state1 the state1 field */
    public void setState1(int state1) {
        state1_ = state1;
    }

    /** @return the state2 field */
    public int getState2() {
        return state2_;
    }

    /** @param state2 the state2 field */
    public void setState2(int state2) {
        state2_ = state2;
    }

    /** @return the state3 field */
    public int getState3() {
        return state3_;
    }

    /** @param state3 the state3 field */
    public void setState3(int state3) {
        state3_ = state3;
    }

    /** @return the state4 field */
    public int getState4() {
        return state4_;
    }

    /** @param state4 the state4 field */
    public void setState4(int state4) {
        state4_ = state4;
    }

    /** @return the state5 field */
    public int getState5() {
        return state5_;
    }

    /** @param state5 the state5 field */
    public void setState5(int state5) {
        state5_ = state5;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutSensorDriverRequest(" + "numSensors=" + numSensors_ + ", " + "request=" + request_ + ", " + "sensorId0=" + sensorId0_ + ", " + "sensorId1=" + sensorId1_ + ", " + "sensorId2=" + sensorId2_ + ", " + "sensorId3=" + sensorId3_ + ", " + "sensorId4=" + sensorId4_ + ", " + "sensorId5=" + sensorId5_ + ", " + "state0=" + state0_ + ", " + "state1=" + state1_ + ", " + "state2=" + state2_ + ", " + "state3=" + state3_ + ", " + "state4=" + state4_ + ", " + "state5=" + state5_ + ")";
    }
}
