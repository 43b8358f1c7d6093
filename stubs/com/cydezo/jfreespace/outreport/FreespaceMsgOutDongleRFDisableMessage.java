/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: DongleRFDisableMessage.
 */
public class FreespaceMsgOutDongleRFDisableMessage extends HidOutMsg {

    /** Creates an empty message. */
    public FreespaceMsgOutDongleRFDisableMessage() {
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutDongleRFDisableMessage(" + "" + ")";
    }
}
