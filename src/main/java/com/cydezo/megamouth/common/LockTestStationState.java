package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.megamouth.core.MegamouthLockEvent;

/**
 * Locks or unlocks the test station, then waits a fixed delay before returning Normal.
 */
public class LockTestStationState implements FsmStateInterface {
	private final static String DELAY_TIME = "common.lockTestStation.timeout";
	/**
	 * Used when the timeout property is absent.
	 */
	private final static int DEFAULT_DELAY_TIME = 200;

	private final boolean addLock_;
	private TimeoutHandler timeout_;

	/**
	 * Creates a state that locks or unlocks the test station.
	 *
	 * @param addLock
	 *            pass in true when starting a test suite and false when ending
	 *            the test suite
	 */
	public LockTestStationState(boolean addLock) {
		addLock_ = addLock;
	}

	/**
	 * 1. post a lock or unlock event 2. set timeout to delay for
	 * completion of event
	 */
	@Override
	public FsmTransition fsmEnter(FsmContextInterface context) {
		MegamouthLockEvent.Subtype lockType = addLock_ ? MegamouthLockEvent.Subtype.LOCK
				: MegamouthLockEvent.Subtype.UNLOCK;
		context.sendEvent(new MegamouthLockEvent(lockType));

		// The timeout restarts on each entry, so every lock or unlock gets the full delay.
		timeout_ = new TimeoutHandler(context.getProperties().getPropertyInteger(DELAY_TIME, DEFAULT_DELAY_TIME));
		timeout_.restart();

		return null;
	}

	@Override
	public void fsmExit() {
	}

	@Override
	public FsmTransition handleEvent(Event event) {
		// This throws if an event arrives before fsmEnter has created the timeout.
		return timeout_.isExpired(event) ? FsmTransition.Normal : null;
	}
}
