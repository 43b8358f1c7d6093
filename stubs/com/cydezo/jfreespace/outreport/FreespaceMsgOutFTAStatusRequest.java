/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: FTAStatusRequest.
 */
public class FreespaceMsgOutFTAStatusRequest extends HidOutMsg {
    private boolean operation_;
    private boolean power_;
    private boolean presence_;
    private boolean reset_;

    /** Creates an empty message. */
    public FreespaceMsgOutFTAStatusRequest() {
    }

    /** @return the operation field */
    public boolean getOperation() {
        return operation_;
    }

    /** @param operation the operation field */
    public void setOperation(boolean operation) {
        operation_ = operation;
    }

    /** @return the power field */
    public boolean getPower() {
        return power_;
    }

    /** @param power the power field */
    public void setPower(boolean power) {
        power_ = power;
    }

    /** @return the presence field */
    public boolean getPresence() {
        return presence_;
    }

    /** @param presence the presence field */
    public void setPresence(boolean presence) {
        presence_ = presence;
    }

    /** @return the reset field */
    public boolean getReset() {
        return reset_;
    }

    /** @param reset the reset field */
    public void setReset(boolean reset) {
        reset_ = reset;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutFTAStatusRequest(" + "operation=" + operation_ + ", " + "power=" + power_ + ", " + "presence=" + presence_ + ", " + "reset=" + reset_ + ")";
    }
}
