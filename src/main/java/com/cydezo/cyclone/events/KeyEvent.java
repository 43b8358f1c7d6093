/*
 * Wraps an AWT keyboard event so it can be sent as a KEY_EVENT, and hands back the same wrapped
 * object.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 *  User input keyboard event
 */
public class KeyEvent extends Event {
	
	private final java.awt.event.KeyEvent event_;
	
	public KeyEvent(java.awt.event.KeyEvent event)
	{
		super(EventType.KEY_EVENT);
		event_ = event;
	}

	public java.awt.event.KeyEvent getEvent()
	{
		return event_;
	}
	
	@Override
	public String toString() {
		return "KeyEvent: " + event_.toString();
	}
}
