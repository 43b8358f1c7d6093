/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: DfuCommand.
 */
public class FreespaceMsgOutDfuCommand extends HidOutMsg {
    private int loaderKeyCommand_;

    /** Creates an empty message. */
    public FreespaceMsgOutDfuCommand() {
    }

    /** @return the loaderKeyCommand field */
    public int getLoaderKeyCommand() {
        return loaderKeyCommand_;
    }

    /** @param loaderKeyCommand the loaderKeyCommand field */
    public void setLoaderKeyCommand(int loaderKeyCommand) {
        loaderKeyCommand_ = loaderKeyCommand;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutDfuCommand(" + "loaderKeyCommand=" + loaderKeyCommand_ + ")";
    }
}
