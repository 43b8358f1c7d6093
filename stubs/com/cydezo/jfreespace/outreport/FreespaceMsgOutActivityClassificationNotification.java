/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: ActivityClassificationNotification.
 */
public class FreespaceMsgOutActivityClassificationNotification extends HidOutMsg {
    private int classification_;

    /** Creates an empty message. */
    public FreespaceMsgOutActivityClassificationNotification() {
    }

    /** @return the classification field */
    public int getClassification() {
        return classification_;
    }

    /** @param classification the classification field */
    public void setClassification(int classification) {
        classification_ = classification;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutActivityClassificationNotification(" + "classification=" + classification_ + ")";
    }
}
