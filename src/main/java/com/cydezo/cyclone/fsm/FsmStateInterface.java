package com.cydezo.cyclone.fsm;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * State of a Fsm System. This defines "actions" that must be taken when the state
 * is entered, exited, or when event is received.
 *
 */
public interface FsmStateInterface {

	/**
	 * Operation to carry out at entering.
	 * When complete, this will return the coded even that will move the FSM to the
	 * next step.
	 *
	 * @param context
	 * @return transaction
	 */
	public FsmTransition fsmEnter(FsmContextInterface context);

	/**
	 * Handles a generic event being sent to the state machine.
	 *
	 * @param event
	 * @return transaction
	 */
	public FsmTransition handleEvent(Event event);

	/**
	 * Operation to carry out at exiting.
	 */
	public void fsmExit();
}
