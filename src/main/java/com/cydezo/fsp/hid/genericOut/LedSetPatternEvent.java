/*
 * Builds an outbound HID event that sets an LED pattern, copying the on, off and pause periods,
 * duration, count, ledsOn and ledsOff values into the request unchanged and without range checks.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutLedSetPatternRequest;

public class LedSetPatternEvent extends FspHidEvent {

    public LedSetPatternEvent(int periodOn, int periodOff, int periodPause, int duration, int count, int ledsOn, int ledsOff)
    {
        super(Event.EventType.GENERIC_OUT_LED_SET_PAT);

        final FreespaceMsgOutLedSetPatternRequest msg = new FreespaceMsgOutLedSetPatternRequest();

        msg.setPeriodOn(periodOn);
        msg.setPeriodOff(periodOff);
        msg.setPeriodPause(periodPause);
        msg.setDuration(duration);
        msg.setCount(count);
        msg.setLedsOn(ledsOn);
        msg.setLedsOff(ledsOff);

        this.setHidOutMsg(msg);
    }
}
