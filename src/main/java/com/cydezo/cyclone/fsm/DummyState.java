package com.cydezo.cyclone.fsm;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * Dummy state that does nothing.
 */
public abstract class DummyState implements FsmStateInterface {

	/**
	 * DummyState constructor.
	 */
	protected DummyState() {
		// Nothing to do.
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface#fsmEnter(com.cydezo.cyclone.fsm.FsmContextInterface)
	 */
	@Override
	public FsmTransition fsmEnter(FsmContextInterface context) {
		// Null means no transition, so entering this state leaves the machine in it until an event
		// arrives.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface#fsmExit()
	 */
	@Override
	public void fsmExit() {
		// Nothing to do
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface#handleEvent(com.cydezo.cyclone.eventchannel.Event)
	 */
	@Override
	public FsmTransition handleEvent(Event event) {
		// Returns null for every event, so a subclass that does not override this never leaves the
		// state.
		return null;
	}

}
