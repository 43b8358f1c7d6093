/*
 * Immutable TEST_POSITION event carrying a type, a start flag and a command, exposed through
 * PositionEventInterface.
 */
package com.cydezo.cyclone.events.test;

import com.cydezo.cyclone.eventchannel.Event;

public class TestPositionEvent extends Event implements PositionEventInterface {
	private final String type_;
	private final boolean isPositionStart_;
	private final String command_;
	
	public TestPositionEvent(String type, boolean isPositionStart, String command) {
		super(EventType.TEST_POSITION);
		type_ = type;
		isPositionStart_ = isPositionStart;
		command_ = command;
	}
	
	@Override
	public String toString() {
		return type_ + ": " + isPositionStart_ + ", " + command_;
	}

	@Override
	public String getCommand() {
		return command_;
	}

	@Override
	public boolean isStart() {
		return isPositionStart_;
	}

	@Override
	public String getPosition() {
		// Joins type and command with a bare colon, so type "gimbal" and command "up" give
		// "gimbal:up", while toString would give "gimbal: true, up".
		return type_ + ":" + command_;
	}
}
