/*
 * Sends one status request, with presence, power and operation set and reset cleared, to every
 * device that has passed. It then waits out a timeout and moves on with Normal.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.fsp.hid.genericOut.FactCalStatusRequestEvent;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.FsmBaseState;

public class FtaPowerOnState extends FsmBaseState
{

    private TimeoutHandler timeout_ = new TimeoutHandler(0L);

    @Override
    protected FsmTransition onEnter(FsmContextInterface context)
    {
        setContext(context);
        DeviceUnderTestCollection devices = (DeviceUnderTestCollection) getContext().getObject("deviceUnderTestCollection");

        // Defaults to 500 and is restarted on each entry, so every visit waits the full period.
        int timeout = getContext().getProperties().getPropertyInteger("common.ftaPowerOn.timeout", 500);
        timeout_ = new TimeoutHandler(timeout);
        timeout_.restart();

        FactCalStatusRequestEvent ev = new FactCalStatusRequestEvent();
        ev.setReset(false);
        ev.setPresence(true);
        ev.setPower(true);
        ev.setOperation(true);
        // One event object is shared by all devices, and failed devices receive nothing.
        for (DeviceUnderTest dev : devices.values())
        {
            if (dev.isPassed())
            {
                dev.sendEvent(ev);
            }
        }

        return null;
    }

    @Override
    public FsmTransition handleEvent(Event event)
    {
        // Every event except the timeout is ignored, and no reply from the devices is awaited.
        return timeout_.isExpired(event) ? FsmTransition.Normal : null;
    }
}
