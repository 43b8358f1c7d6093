/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: DataModeResponse.
 */
public class FreespaceMsgInDataModeResponse extends HidInMsg {
    private boolean aggregate_;
    private boolean disableFreespace_;
    private boolean enableBodyMotion_;
    private boolean enableMouseMovement_;
    private boolean enableUserPosition_;
    private boolean inhibitPowerManager_;
    private boolean sDA_;

    /** Creates an empty message. */
    public FreespaceMsgInDataModeResponse() {
        super(MessageType.FREESPACE_MESSAGE_DATAMODERESPONSE);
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

    @Override
    public String toString() {
        return "FreespaceMsgInDataModeResponse(" + "aggregate=" + aggregate_ + ", " + "disableFreespace=" + disableFreespace_ + ", " + "enableBodyMotion=" + enableBodyMotion_ + ", " + "enableMouseMovement=" + enableMouseMovement_ + ", " + "enableUserPosition=" + enableUserPosition_ + ", " + "inhibitPowerManager=" + inhibitPowerManager_ + ", " + "sDA=" + sDA_ + ")";
    }
}
