package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * BridgeEventUpstream is used to pass bridge data up from the core. The source
 * variable must always be set, in order to track where the event came from.
 */
public class BridgeEventUpstream extends Event {
	
	/**
	 * Wraps an event coming up from the core. The source must be set so its origin can be traced.
	 */
	private final Event event_;
	private final String source_;
	private final int bridgeId_;

	public BridgeEventUpstream(Event event, String source, int bridgeId) {
		super(Event.EventType.BRIDGE_EVENT_UPSTREAM);
		this.event_ = event;
		this.source_ = source;
		this.bridgeId_ = bridgeId;
	}
	
	public Event getEvent() {
		return event_;
	}
	
	public String getSource() {
		return source_;
	}
	
	public int getBridgeId() {
		return bridgeId_;
	}
	
	public String toString() {		
		// Shows only the wrapped event, and throws if that event is null.
		return "BridgeEventUpstream: " + event_.toString();
	}
	
}
