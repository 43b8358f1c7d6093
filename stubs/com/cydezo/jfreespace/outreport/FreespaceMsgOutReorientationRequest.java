/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: ReorientationRequest.
 */
public class FreespaceMsgOutReorientationRequest extends HidOutMsg {
    private boolean commit_;
    private int quaternionParameter1_;
    private int quaternionParameter2_;
    private boolean select_;

    /** Creates an empty message. */
    public FreespaceMsgOutReorientationRequest() {
    }

    /** @return the commit field */
    public boolean getCommit() {
        return commit_;
    }

    /** @param commit the commit field */
    public void setCommit(boolean commit) {
        commit_ = commit;
    }

    /** @return the quaternionParameter1 field */
    public int getQuaternionParameter1() {
        return quaternionParameter1_;
    }

    /** @param quaternionParameter1 the quaternionParameter1 field */
    public void setQuaternionParameter1(int quaternionParameter1) {
        quaternionParameter1_ = quaternionParameter1;
    }

    /** @return the quaternionParameter2 field */
    public int getQuaternionParameter2() {
        return quaternionParameter2_;
    }

    /** @param quaternionParameter2 the quaternionParameter2 field */
    public void setQuaternionParameter2(int quaternionParameter2) {
        quaternionParameter2_ = quaternionParameter2;
    }

    /** @return the select field */
    public boolean getSelect() {
        return select_;
    }

    /** @param select the select field */
    public void setSelect(boolean select) {
        select_ = select;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutReorientationRequest(" + "commit=" + commit_ + ", " + "quaternionParameter1=" + quaternionParameter1_ + ", " + "quaternionParameter2=" + quaternionParameter2_ + ", " + "select=" + select_ + ")";
    }
}
