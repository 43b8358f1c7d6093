package com.cydezo.cyclone.fsm;

/**
 * A human readable definition of the transition. The return value is used
 * to move the FSM to the next state.
 *
 */
public enum FsmTransition {
	/**
	 * Null is the no-move value; End and Halt are the expected ways to stop the processor.
	 */
	Null,
	Warning,
	Error,
	Failure,
	Abort,
	End,
	Reset,
	Halt,
	Normal,
	AltA,
	AltB,
	AltC,
	AltD,
	AltE
}
