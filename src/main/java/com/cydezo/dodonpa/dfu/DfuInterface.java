package com.cydezo.dodonpa.dfu;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmTransition;

/**
 * Defines the interface between the DFU Coordinator and the targets that can be programmed.
 *
 */
public interface DfuInterface
{
    /**
     * Handles FSM events associated with the target
     * 
     * @param event Incoming event to act upon
     * @return FSM transition status
     */
    FsmTransition handleEvent(Event event);
}
