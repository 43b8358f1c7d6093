/*
 * Wraps a button test mode request in an outbound HID event; the enable value is copied as given,
 * with no range check and no destination set.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutButtonTestModeRequest;

public class ButtonTestModeRequestEvent extends FspHidEvent
{
    public ButtonTestModeRequestEvent(final int enable)
    {
        super(Event.EventType.GENERIC_OUT_BUTTON_TEST_MODE_REQUEST);
        final FreespaceMsgOutButtonTestModeRequest msg = new FreespaceMsgOutButtonTestModeRequest();
        msg.setEnable(enable);
        setHidOutMsg(msg);
    }
}
