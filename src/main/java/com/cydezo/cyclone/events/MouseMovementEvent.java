/*
 * Carries one pointer movement delta with wheel delta and button state as a MOUSE_MOVEMENT event;
 * all fields read zero until set is called.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

public class MouseMovementEvent extends Event {

	private double dx_;
	private double dy_;
	private int deltaWheel_;
	private int buttons_;

	public MouseMovementEvent() {
		super(EventType.MOUSE_MOVEMENT);
	}

	public double getDx() {
		return dx_;
	}

	public double getDy() {
		return dy_;
	}

	public int getDeltaWheel() {
		return deltaWheel_;
	}

	public int getButtons() {
		return buttons_;
	}

	/**
	 * Replaces all four values in one call.
	 */
	public void set(double dx, double dy, int deltaWheel, int buttons) {
		dx_ = dx;
		dy_ = dy;
		deltaWheel_ = deltaWheel;
		buttons_ = buttons;
	}

	public String toString() {
		return "MouseMovementEvent: " + dx_ + ", " + dy_;
	}
}
