/*
 * Wraps a DFU status request in an outbound HID event; the only field set is the destination,
 * taken from the target, which must not be null.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDfuStatusRequest;

public class DfuStatusRequestEvent extends FspHidEvent {

    public DfuStatusRequestEvent(HCommTarget target) {
        super(Event.EventType.GENERIC_OUT_DFU_STATUS_REQUEST);
        FreespaceMsgOutDfuStatusRequest msg = new FreespaceMsgOutDfuStatusRequest();
        msg.setDest( target.getDest() );
        setHidOutMsg(msg);
    }
}
