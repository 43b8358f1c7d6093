/*
 * Builds a factory calibration status request sent to a fixed destination, with four boolean flags
 * set through setters. Each setter records the new flag in its field, mirrors it into the HID
 * message fetched with getHidOutMsg(null) and returns the previous value, so a caller can restore
 * it.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFTAStatusRequest;

public class FactCalStatusRequestEvent extends FspHidEvent {

    /**
     * Every instance uses this destination; no constructor takes a target.
     */
    private static final int DONGLE_DEST_ADDR = 1;

    /**
     * These fields only supply old values to return; the message holds the copy that is sent.
     */
    private boolean operation_ = false;
    private boolean presence_ = false;
    private boolean reset_ = false;
    private boolean power_ = false;

    public FactCalStatusRequestEvent() {
        super(Event.EventType.GENERIC_OUT_FACTORY_CALIBRATION_STATUS_REQUEST);
        final FreespaceMsgOutFTAStatusRequest msg = new FreespaceMsgOutFTAStatusRequest();
        setHidOutMsg(msg);
        msg.setDest( DONGLE_DEST_ADDR );
    }

    public boolean setOperation(boolean newValue) {
        // On a fresh instance every flag starts false, so setOperation(true) returns false and a
        // following setOperation(false) returns true.
        final boolean oldValue = operation_;
        operation_ = newValue;
        final FreespaceMsgOutFTAStatusRequest msg = (FreespaceMsgOutFTAStatusRequest) getHidOutMsg(null);
        msg.setOperation(newValue);
        return oldValue;
    }

    public boolean setPresence(boolean newValue) {
       final boolean oldValue = presence_;
       presence_ = newValue;
       final FreespaceMsgOutFTAStatusRequest msg = (FreespaceMsgOutFTAStatusRequest) getHidOutMsg(null);
       msg.setPresence(newValue);
       return oldValue;
   }

    public boolean setReset(boolean newValue) {
       final boolean oldValue = reset_;
       reset_ = newValue;
       final FreespaceMsgOutFTAStatusRequest msg = (FreespaceMsgOutFTAStatusRequest) getHidOutMsg(null);
       msg.setReset(newValue);
       return oldValue;
    }

    public boolean setPower(boolean newValue) {
       final boolean oldValue = power_;
       power_ = newValue;
       final FreespaceMsgOutFTAStatusRequest msg = (FreespaceMsgOutFTAStatusRequest) getHidOutMsg(null);
       msg.setPower(newValue);
       return oldValue;
    }

    /**
     * Prints no flag values, only the class name and a colon.
     */
    public String toString() {
        return this.getClass().getSimpleName() + ":";
    }
}
