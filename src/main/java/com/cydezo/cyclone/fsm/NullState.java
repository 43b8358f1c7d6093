package com.cydezo.cyclone.fsm;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * Sends the Normal transition when entered.
 */
public class NullState  implements FsmStateInterface {

	public NullState() {
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface
	 */
	@Override
	public FsmTransition fsmEnter(FsmContextInterface control) {
		// Moves on at once with Normal, both on entry and for any event.
		return FsmTransition.Normal;
	}

	@Override
	public void fsmExit() {
		// Nothing to do.
	}

	@Override
	public FsmTransition handleEvent(Event event) {
		return FsmTransition.Normal;
	}

}
