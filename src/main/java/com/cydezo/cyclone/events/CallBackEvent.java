/*
 * Holds a fixed source and a replaceable payload for application callbacks, sent with type
 * CALL_BACK.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * CallBackEvent is used to contain application level call back data
 */
public class CallBackEvent extends Event {
	
	private Object source_;
	private Object payload_;
	
	public CallBackEvent(Object source, Object payload) {
		super(Event.EventType.CALL_BACK);
		source_ = source;
		payload_ = payload;
	}
	
	/********************************************************
	 * Public methods
	 ********************************************************/

	public Object getPayload() {
		return payload_;
	}

	/**
	 * Only the payload can change after construction; the source stays as given.
	 */
	public void setPayload(Object payload) {
		this.payload_ = payload;
	}

	public Object getSource() {
		return source_;
	}
		
}
