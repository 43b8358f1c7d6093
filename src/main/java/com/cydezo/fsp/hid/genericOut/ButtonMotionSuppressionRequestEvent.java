/*
 * Wraps a button motion suppression request in an outbound HID event addressed to the given
 * target.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutBmsRequest;

public class ButtonMotionSuppressionRequestEvent extends FspHidEvent
{
    public ButtonMotionSuppressionRequestEvent(final HCommTarget target,
                                               final int bmsRequest)
    {
        super(Event.EventType.GENERIC_OUT_BUTTON_MOTION_SUPPRESSION_REQUEST);

        final FreespaceMsgOutBmsRequest hidMsg = new FreespaceMsgOutBmsRequest();
        // The destination comes from the target, so a null target fails here; the request value is
        // passed on unchecked.
        hidMsg.setDest(target.getDest());
        hidMsg.setBmsRequest(bmsRequest);
        setHidOutMsg(hidMsg);
    }
}
