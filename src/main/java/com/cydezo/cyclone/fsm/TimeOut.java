/*
 * Millisecond deadline counted from construction or the last restart.
 */
package com.cydezo.cyclone.fsm;

public class TimeOut {
	private long startTime_;
	private long duration_;
	
	public TimeOut(long duration) {
		duration_ = duration;
		startTime_ = System.currentTimeMillis();
	}
	
	public void restart() {
		startTime_ = System.currentTimeMillis();
	}
	
	public boolean isExpired() {
		// Strict comparison: at exactly start plus duration it is not yet expired.
		return (startTime_ + duration_ < System.currentTimeMillis());
	}
	
	public long remaining() {
		// Goes negative once the deadline has passed.
		return (startTime_ + duration_ - System.currentTimeMillis());
	}
}
