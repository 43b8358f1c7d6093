package com.cydezo.cyclone.fsm;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * Stops the progression of the Finite State Machine for a fixed amount in time.
 *
 */
public class WaitState  implements FsmStateInterface {
	private final TimeOut timeout_;

	public WaitState(int timeout) {
		timeout_ = new TimeOut(timeout);
	}

	public WaitState() {
		// Default wait of 1000 ms.
		this(1000);
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface
	 */
	@Override
	public FsmTransition fsmEnter(FsmContextInterface context) {
		// The timer restarts on every entry, so the wait is measured from entry, not from
		// construction.
		timeout_.restart();
		return null;
	}

	@Override
	public void fsmExit() {
		// Nothing to do.
	}

	@Override
	public FsmTransition handleEvent(Event event) {
		// Time is only checked when an event arrives, so without events the state never leaves.
		return (timeout_.isExpired()) ? FsmTransition.Normal : null;
	}
}
