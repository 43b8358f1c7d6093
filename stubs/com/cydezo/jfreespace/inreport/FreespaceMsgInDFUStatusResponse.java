/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: DFUStatusResponse.
 */
public class FreespaceMsgInDFUStatusResponse extends HidInMsg {
    private int buildNumber_;
    private boolean error_;
    private int errorCode_;
    private boolean flashProtectionChanged_;
    private boolean internalAppInvalid_;
    private boolean internalAppValid_;
    private boolean normal_;
    private int partNumber_;
    private boolean source_;
    private int src_;
    private boolean upgradeStarted_;
    private boolean validateStarted_;

    /** Creates an empty message. */
    public FreespaceMsgInDFUStatusResponse() {
        super(MessageType.FREESPACE_MESSAGE_DFUSTATUSRESPONSE);
    }

    /** @return the buildNumber field */
    public int getBuildNumber() {
        return buildNumber_;
    }

    /** @param buildNumber the buildNumber field */
    public void setBuildNumber(int buildNumber) {
        buildNumber_ = buildNumber;
    }

    /** @return the error field */
    public boolean getError() {
        return error_;
    }

    /** @param error the error field */
    public void setError(boolean error) {
        error_ = error;
    }

    /** @return the errorCode field */
    public int getErrorCode() {
        return errorCode_;
    }

    /** @param errorCode the errorCode field */
    public void setErrorCode(int errorCode) {
        errorCode_ = errorCode;
    }

    /** @return the flashProtectionChanged field */
    public boolean getFlashProtectionChanged() {
        return flashProtectionChanged_;
    }

    /** @param flashProtectionChanged the flashProtectionChanged field */
    public void setFlashProtectionChanged(boolean flashProtectionChanged) {
        flashProtectionChanged_ = flashProtectionChanged;
    }

    /** @return the internalAppInvalid field */
    public boolean getInternalAppInvalid() {
        return internalAppInvalid_;
    }

    /** @param internalAppInvalid the internalAppInvalid field */
    public void setInternalAppInvalid(boolean internalAppInvalid) {
        internalAppInvalid_ = internalAppInvalid;
    }

    /** @return the internalAppValid field */
    public boolean getInternalAppValid() {
        return internalAppValid_;
    }

    /** @param internalAppValid the internalAppValid field */
    public void setInternalAppValid(boolean internalAppValid) {
        internalAppValid_ = internalAppValid;
    }

    /** @return the normal field */
    public boolean getNormal() {
        return normal_;
    }

    /** @param normal the normal field */
    public void setNormal(boolean normal) {
        normal_ = normal;
    }

    /** @return the partNumber field */
    public int getPartNumber() {
        return partNumber_;
    }

    /** @param partNumber the partNumber field */
    public void setPartNumber(int partNumber) {
        partNumber_ = partNumber;
    }

    /** @return the source field */
    public boolean getSource() {
        return source_;
    }

    /** @param source the source field */
    public void setSource(boolean source) {
        source_ = source;
    }

    /** @return the src field */
    public int getSrc() {
        return src_;
    }

    /** @param src the src field */
    public void setSrc(int src) {
        src_ = src;
    }

    /** @return the upgradeStarted field */
    public boolean getUpgradeStarted() {
        return upgradeStarted_;
    }

    /** @param upgradeStarted the upgradeStarted field */
    public void setUpgradeStarted(boolean upgradeStarted) {
        upgradeStarted_ = upgradeStarted;
    }

    /** @return the validateStarted field */
    public boolean getValidateStarted() {
        return validateStarted_;
    }

    /** @param validateStarted the validateStarted field */
    public void setValidateStarted(boolean validateStarted) {
        validateStarted_ = validateStarted;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInDFUStatusResponse(" + "buildNumber=" + buildNumber_ + ", " + "error=" + error_ + ", " + "errorCode=" + errorCode_ + ", " + "flashProtectionChanged=" + flashProtectionChanged_ + ", " + "internalAppInvalid=" + internalAppInvalid_ + ", " + "internalAppValid=" + internalAppValid_ + ", " + "normal=" + normal_ + ", " + "partNumber=" + partNumber_ + ", " + "source=" + source_ + ", " + "src=" + src_ + ", " + "upgradeStarted=" + upgradeStarted_ + ", " + "validateStarted=" + validateStarted_ + ")";
    }
}
