package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.CoreUtils;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.megamouth.core.CtsUtils;
import com.cydezo.megamouth.core.FsmBaseState;

import java.util.logging.Level;

/**
 * Handles test system or tester error. Skip to this state when abort is needed
 * because of unexpected condition or error.
 */
public class ErrorState extends FsmBaseState
{

    private boolean continuousTestMode_ = false;

    @Override
    public FsmTransition onEnter(FsmContextInterface context)
    {
        // Prompt the operator
        context.log(Level.INFO, "cts.error.prompt", "cts.prompt");

        // In continuous mode no Enter key press is needed to leave this state.
        continuousTestMode_ = context.getProperties().getPropertyBoolean("cts.test.continuous", false);

        CtsUtils.ledOnError(context);

        // Device state is cleared on entering, before the operator acknowledges the error.
        UnLoadDeviceState.clear(context);

        // Stays here until an event decides the transition.
        return null;
    }

    @Override
    public FsmTransition handleEvent(Event event)
    {
        if (continuousTestMode_ || CoreUtils.isEnterKey(event))
        {
            return FsmTransition.Normal;
        }
        return null;
    }

}
