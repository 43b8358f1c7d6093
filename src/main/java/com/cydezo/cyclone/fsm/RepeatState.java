package com.cydezo.cyclone.fsm;

import com.cydezo.cyclone.eventchannel.Event;

import java.util.logging.Level;

/**
 * Repeats the last action and can cycle endlessly. This is for sequences of activities.
 */
public class RepeatState implements FsmStateInterface {
	private int rep_ = 0;
	private final String maxRepKey_;
	private final String messageKey_;
	private int maxRep_;
	private boolean initMaxRep_ = false;
	private FsmContextInterface context_ = null;

	/**
	 * Repeats a fixed number of times
	 * @param repetitions number of times to loop
	 * @param messageKey message pattern for fsm loop iteration run-time status
	 */
	public RepeatState(int repetitions, String messageKey) {
		// Delegates with a null property key, then sets a fixed count, so the property is never
		// read.
		this(null, messageKey);
		maxRep_ = repetitions;
		initMaxRep_ = true;
	}

	/**
	 * Repeats a configurable number of times based on contents of property
	 * @param propertyKey Property Key to get the loop size
	 * @param messageKey message pattern for fsm loop iteration run-time status
	 */
	public RepeatState(String propertyKey, String messageKey) {
		this.maxRepKey_ = propertyKey;
		this.messageKey_ = messageKey;
		this.rep_ = 0;
		
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface
	 */
	@Override
	public FsmTransition fsmEnter(FsmContextInterface context) {
		context_ = context;
		if (!initMaxRep_) {
			initMaxRep();
		}
		// Counts entries: with maxRep_ 3, the first two entries give Normal and the third gives
		// AltA.
		rep_++;
		if (rep_ >= maxRep_) {
			return FsmTransition.AltA;
		}
		return FsmTransition.Normal;
	}

	@Override
	public void fsmExit() {
		context_.log(Level.INFO, messageKey_, new Object[] {rep_ + "", maxRep_ + "" });
		// The counter resets only after the last pass, so the loop can run again.
		if (rep_ >= maxRep_) {
			rep_ = 0;
		}
	}

	@Override
	public FsmTransition handleEvent(Event event) {
		return null;
	}

	private void initMaxRep() {
		// Defaults to 1 when the property is missing, so the first entry already gives AltA.
		maxRep_ = context_.getProperties().getPropertyInteger(maxRepKey_, 1);
		initMaxRep_ = true;
	}
}
