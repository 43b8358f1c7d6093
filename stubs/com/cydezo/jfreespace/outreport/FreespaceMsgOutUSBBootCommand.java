/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: USBBootCommand.
 */
public class FreespaceMsgOutUSBBootCommand extends HidOutMsg {
    private int command_;

    /** Creates an empty message. */
    public FreespaceMsgOutUSBBootCommand() {
    }

    /** @return the command field */
    public int getCommand() {
        return command_;
    }

    /** @param command the command field */
    public void setCommand(int command) {
        command_ = command;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutUSBBootCommand(" + "command=" + command_ + ")";
    }
}
