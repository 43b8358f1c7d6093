package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * Model class for handling SYSTEM_TICK events. These events handle system time
 * changes.
 */
public class SystemTickEvent extends Event {
	
	/**
	 * Status type values.
	 */
	public static enum StatusType {
		TICK_DAY, TICK_HOUR, TICK_MINUTE, TICK_SECOND,
		TICK_MILLISECOND_250, TICK_MILLISECOND_100, UPDATE_STATUS_REQUEST
	}
	
	/**
	 * Actual time when the system tick event was generated.
	 */
	private final long actualTime_ = System.currentTimeMillis();
	
	/**
	 * Scheduled time when the system tick event was supposed to occur.
	 */
	private final long scheduledTime_;
	
	/**
	 * Tick status type.
	 */
	private final StatusType status_;
	
	/**
	 * Optional message.
	 */
	private final String message_;

	/**
	 * Full constructor for the event.
	 * @param status Tick status type.
	 * @param message Optional message string.
	 * @param scheduledTime Current scheduled time of event.
	 */
	public SystemTickEvent(StatusType status, String message, long scheduledTime) {
		super(EventType.SYSTEM_TICK);

		scheduledTime_ = scheduledTime;
		status_ = status;
		message_ = message;
	}
	
	/**
	 * Determines if this is a quarter second tick.
	 * @return True if tick, false otherwise.
	 */
	public boolean isQuarterSecondTick() {

		// Each coarser tick also counts as every finer one, so a TICK_DAY event is a
		// quarter-second, second and minute tick. TICK_MILLISECOND_100 and UPDATE_STATUS_REQUEST
		// count as none of them.
		return status_ == StatusType.TICK_MILLISECOND_250 ||
				status_ == StatusType.TICK_SECOND ||
				status_ == StatusType.TICK_MINUTE ||
				status_ == StatusType.TICK_HOUR ||
				status_ == StatusType.TICK_DAY;
	}
	
	/**
	 * Determines if this is a one second tick.
	 * @return True if tick, false otherwise.
	 */
	public boolean isSecondTick() {

		return status_ == StatusType.TICK_SECOND ||
				status_ == StatusType.TICK_MINUTE ||
				status_ == StatusType.TICK_HOUR ||
				status_ == StatusType.TICK_DAY;
	}

	/**
	 * Determines if this is a one minute tick.
	 * @return True if tick, false otherwise.
	 */
	public boolean isMinuteTick() {

		return status_ == StatusType.TICK_MINUTE ||
				status_ == StatusType.TICK_HOUR ||
				status_ == StatusType.TICK_DAY;
	}
	
	/**
	 * Gets message.
	 * @return Message (or null if not set).
	 */
	public String getMessage() {
		return message_;
	}
	
	/**
	 * Gets the time difference between now and when tick was originally scheduled.
	 * @return Difference in milliseconds between time when event is processed and original
	 * scheduled time. This difference should normally be positive.
	 */
	public long getCurrentTimeError() {
		// Measured when this is called, not at construction, so the value grows the longer the
		// event waits before being handled.
		return System.currentTimeMillis() - scheduledTime_;
	}
	
	/**
	 * Gets the scheduled time.
	 * @return Scheduled time.
	 */
	public long getScheduledTime() {
		return scheduledTime_;
	}

	/**
	 * Converts status to string.
	 * @return String of status
	 */
	public String toString() {
		// A null status throws here.
		return "SystemTickEvent: (" + actualTime_ + ") " + status_.toString() +
				" - " + message_;
	}
}
