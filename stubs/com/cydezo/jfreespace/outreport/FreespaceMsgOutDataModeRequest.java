/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: DataModeRequest.
 */
public class FreespaceMsgOutDataModeRequest extends HidOutMsg {
    private boolean aggregate_;
    private boolean disableFreespace_;
    private boolean enableBodyMotion_;
    private boolean enableMouseMovement_;
    private boolean enableUserPosition_;
    private boolean inhibitPowerManager_;
    private boolean sDA_;
    private boolean status_;

    /** Creates an empty message. */
    public FreespaceMsgOutDataModeRequest() {
    }

    /** @return the aggregate field */
    public boolean getAggregate() {
        return aggregate_;
    }

    /** @param aggregate the aggregate field */
    public void setAggregate(boolean aggregate) {
        aggregate_ = aggregate;
    }

    /** @return the disableFreespace field */
    public boolean getDisableFreespace() {
        return disableFreespace_;
    }

    /** @param disableFreespace the disableFreespace field */
    public void setDisableFreespace(boolean disableFreespace) {
        disableFreespace_ = disableFreespace;
    }

    /** @return the enableBodyMotion field */
    public boolean getEnableBodyMotion() {
        return enableBodyMotion_;
    }

    /** @param enableBodyMotion the enableBodyMotion field */
    public void setEnableBodyMotion(boolean enableBodyMotion) {
        enableBodyMotion_ = enableBodyMotion;
    }

    /** @return the enableMouseMovement field */
    public boolean getEnableMouseMovement() {
        return enableMouseMovement_;
    }

    /** @param enableMouseMovement the enableMouseMovement field */
    public void setEnableMouseMovement(boolean enableMouseMovement) {
        enableMouseMovement_ = enableMouseMovement;
    }

    /** @return the enableUserPosition field */
    public boolean getEnableUserPosition() {
        return enableUserPosition_;
    }

    /** @param enableUserPosition the enableUserPosition field */
    public void setEnableUserPosition(boolean enableUserPosition) {
        enableUserPosition_ = enableUserPosition;
    }

    /** @return the inhibitPowerManager field */
    public boolean getInhibitPowerManager() {
        return inhibitPowerManager_;
    }

    /** @param inhibitPowerManager the inhibitPowerManager field */
    public void setInhibitPowerManager(boolean inhibitPowerManager) {
        inhibitPowerManager_ = inhibitPowerManager;
    }

    /** @return the sDA field */
    public boolean getSDA() {
        return sDA_;
    }

    /** @param sDA the sDA field */
    public void setSDA(boolean sDA) {
        sDA_ = sDA;
    }

    /** @return the status field */
    public boolean getStatus() {
        return status_;
    }

    /** @param status the status field */
    public void setStatus(boolean status) {
        status_ = status;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutDataModeRequest(" + "aggregate=" + aggregate_ + ", " + "disableFreespace=" + disableFreespace_ + ", " + "enableBodyMotion=" + enableBodyMotion_ + ", " + "enableMouseMovement=" + enableMouseMovement_ + ", " + "enableUserPosition=" + enableUserPosition_ + ", " + "inhibitPowerManager=" + inhibitPowerManager_ + ", " + "sDA=" + sDA_ + ", " + "status=" + status_ + ")";
    }
}
