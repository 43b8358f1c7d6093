/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: SensorPeriodResponse.
 */
public class FreespaceMsgInSensorPeriodResponse extends HidInMsg {
    private int period_;
    private int sensor_;

    /** Creates an empty message. */
    public FreespaceMsgInSensorPeriodResponse() {
        super(MessageType.FREESPACE_MESSAGE_SENSORPERIODRESPONSE);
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
        return "FreespaceMsgInSensorPeriodResponse(" + "period=" + period_ + ", " + "sensor=" + sensor_ + ")";
    }
}
