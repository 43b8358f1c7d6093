/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: DongleResetToBoot.
 */
public class FreespaceMsgOutDongleResetToBoot extends HidOutMsg {
    private int loaderKey_;

    /** Creates an empty message. */
    public FreespaceMsgOutDongleResetToBoot() {
    }

    /** @return the loaderKey field */
    public int getLoaderKey() {
        return loaderKey_;
    }

    /** @param loaderKey the loaderKey field */
    public void setLoaderKey(int loaderKey) {
        loaderKey_ = loaderKey;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutDongleResetToBoot(" + "loaderKey=" + loaderKey_ + ")";
    }
}
