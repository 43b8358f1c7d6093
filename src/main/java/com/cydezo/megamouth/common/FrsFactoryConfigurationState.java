/*
 * Asks each device that has passed so far to queue its configuration records, which a later state
 * writes. It never waits for events.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.FsmBaseState;

import java.util.logging.Level;

public class FrsFactoryConfigurationState extends FsmBaseState
{

    @Override
    public FsmTransition onEnter(FsmContextInterface context)
    {
        DeviceUnderTestCollection devices = (DeviceUnderTestCollection) context.getObject("deviceUnderTestCollection");
        for (DeviceUnderTest dev : devices.values())
        {
            // Devices that have already failed get no records.
            if (!dev.isPassed())
            {
                continue;
            }
            boolean pullState = dev.addConfigurationRecords();
            if (!pullState)
            {
                // addConfigurationRecords did not return true. Write our state to
                // the log, move directly to Error State
                context.log(Level.SEVERE, getClass().getSimpleName() + " FAILED!", null);
                // The first refusal stops the loop, so devices after it are not asked to queue
                // records.
                return FsmTransition.Error;
            }
        }
        return FsmTransition.Normal;

    }

    @Override
    public void onExit() {}

    @Override
    public FsmTransition handleEvent(Event event)
    {
        // Any event that arrives moves on with Normal.
        return FsmTransition.Normal;
    }

}
