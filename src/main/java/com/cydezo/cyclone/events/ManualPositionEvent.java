/*
 * Marks the start or end of a manual position step, with a command string, as a MANUAL_POSITION
 * event. Both values are fixed at construction.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * An event indicating a manual position.
 */

public class ManualPositionEvent extends Event implements ManualPositionEventInterface {

	private final boolean isPositionStart_;
	private final String command_;

	public ManualPositionEvent(boolean isPositionStart, String command) {

		super(EventType.MANUAL_POSITION);

		isPositionStart_ = isPositionStart;
		command_ = command;
	}

	@Override
	public String toString(){
		
		return "ManualPositionEvent: " + isPositionStart_ + ", " + command_;
	}

	@Override
	public String getCommand() {
		
		return command_;
	}
	
	@Override
	public boolean isStart() {
		
		return isPositionStart_;
	}

	/**
	 * Prefixes the command with "manual:", so command "home" gives "manual:home".
	 */
	@Override
	public String getPosition() {
		
		return "manual" + ":" + command_;
	}
}
