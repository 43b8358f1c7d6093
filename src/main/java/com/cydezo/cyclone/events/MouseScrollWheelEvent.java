/*
 * Carries a scroll wheel amount as a MOUSE_SCROLL_WHEEL event; the amount stays mutable after
 * construction.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

public class MouseScrollWheelEvent extends Event {

	private int amount_;

	public MouseScrollWheelEvent(int amount) {
		super(EventType.MOUSE_SCROLL_WHEEL);

		amount_ = amount;
	}

	public int getAmount() {
		return amount_;
	}

	public void setAmount(int amount) {
		this.amount_ = amount;
	}

	public String toString() {
		return "MouseScrollWheelEvent: " + amount_;
	}

}
