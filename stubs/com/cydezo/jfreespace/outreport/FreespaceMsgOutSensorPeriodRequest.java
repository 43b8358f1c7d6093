/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: SensorPeriodRequest.
 */
public class FreespaceMsgOutSensorPeriodRequest extends HidOutMsg {
    private boolean commit_;
    private boolean get_;
    private int period_;
    private int sensor_;

    /** Creates an empty message. */
    public FreespaceMsgOutSensorPeriodRequest() {
    }

    /** @return the commit field */
    public boolean getCommit() {
        return commit_;
    }

    /** @param commit the commit field */
    public void setCommit(boolean commit) {
        commit_ = commit;
    }

    /** @return the get field */
    public boolean getGet() {
        return get_;
    }

    /** @param get the get field */
    public void setGet(boolean get) {
        get_ = get;
    }

    /** @return the period field */
    public int getPeriod() {
        return period_;
    }

    /** @param period the period field */
    public void setPeriod(int period) {
        period_ = period;
    }

    /** @return the sensor field */
    public int getSensor() {
        return sensor_;
    }

    /** @param sensor the sensor field */
    public void setSensor(int sensor) {
        sensor_ = sensor;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutSensorPeriodRequest(" + "commit=" + commit_ + ", " + "get=" + get_ + ", " + "period=" + period_ + ", " + "sensor=" + sensor_ + ")";
    }
}
