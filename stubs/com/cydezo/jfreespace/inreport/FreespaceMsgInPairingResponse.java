/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: PairingResponse.
 */
public class FreespaceMsgInPairingResponse extends HidInMsg {
    private boolean autoPairing_;
    private boolean pairing_;
    private boolean success_;

    /** Creates an empty message. */
    public FreespaceMsgInPairingResponse() {
        super(MessageType.FREESPACE_MESSAGE_PAIRINGRESPONSE);
    }

    /** @return the autoPairing field */
    public boolean getAutoPairing() {
        return autoPairing_;
    }

    /** @param autoPairing the autoPairing field */
    public void setAutoPairing(boolean autoPairing) {
        autoPairing_ = autoPairing;
    }

    /** @return the pairing field */
    public boolean getPairing() {
        return pairing_;
    }

    /** @param pairing the pairing field */
    public void setPairing(boolean pairing) {
        pairing_ = pairing;
    }

    /** @return the success field */
    public boolean getSuccess() {
        return success_;
    }

    /** @param success the success field */
    public void setSuccess(boolean success) {
        success_ = success;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInPairingResponse(" + "autoPairing=" + autoPairing_ + ", " + "pairing=" + pairing_ + ", " + "success=" + success_ + ")";
    }
}
