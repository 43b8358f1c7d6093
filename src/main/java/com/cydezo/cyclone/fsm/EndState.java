package com.cydezo.cyclone.fsm;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * Sends the Halt transition when entered.
 */
public class EndState  implements FsmStateInterface {

	public EndState() {
		// Nothing to do
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface#fsmEnter(com.cydezo.cyclone.fsm.FsmContextInterface)
	 */
	@Override
	public FsmTransition fsmEnter(FsmContextInterface context) {
		// Halt is taken at once on entry; unless the organizer maps Halt to a state, the processor
		// stops.
		return FsmTransition.Halt;
	}

	@Override
	public void fsmExit() {
		// Nothing to do.
	}

	@Override
	public FsmTransition handleEvent(Event event) {
		// Also answers Halt to any event, in case the state is reached without going through
		// fsmEnter.
		return FsmTransition.Halt;
	}

}
