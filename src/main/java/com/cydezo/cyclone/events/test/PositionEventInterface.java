/*
 * Read-only accessors for an event's command, start flag and position text.
 */
package com.cydezo.cyclone.events.test;

public interface PositionEventInterface {
	public String getCommand();
	
	public boolean isStart();
	
	public String getPosition();
}
