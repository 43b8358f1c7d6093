/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: BatteryLevel.
 */
public class FreespaceMsgInBatteryLevel extends HidInMsg {
    private int batteryStrength_;

    /** Creates an empty message. */
    public FreespaceMsgInBatteryLevel() {
        super(MessageType.FREESPACE_MESSAGE_BATTERYLEVEL);
    }

    /** @return the batteryStrength field */
    public int getBatteryStrength() {
        return batteryStrength_;
    }

    /** @param batteryStrength the batteryStrength field */
    public void setBatteryStrength(int batteryStrength) {
        batteryStrength_ = batteryStrength;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInBatteryLevel(" + "batteryStrength=" + batteryStrength_ + ")";
    }
}
