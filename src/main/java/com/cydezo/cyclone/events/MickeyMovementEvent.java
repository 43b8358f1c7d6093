/*
 * Carries one relative pointer movement with a scale factor, wheel delta and button state, as a
 * MICKEY_MOVEMENT event.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

public class MickeyMovementEvent extends Event {

	private double dx_;
	private double dy_;
	private double scale_;
	private int deltaWheel_;
	private int buttons_;

	public MickeyMovementEvent() {
		super(EventType.MICKEY_MOVEMENT);
	}

	/**
	 * Returns the stored delta times the scale, e.g. dx 4 and scale 0.5 give 2.0; before set is
	 * called, scale is 0, so the result is 0.
	 */
	public double getDx() {
		return dx_ * scale_;
	}

	public double getDy() {
		return dy_ * scale_;
	}

	public int getDeltaWheel() {
		return deltaWheel_;
	}

	public int getButtons() {
		return buttons_;
	}

	public void set(double dx, double dy, double scale, int deltaWheel, int buttons) {
		dx_ = dx;
		dy_ = dy;
		scale_ = scale;
		deltaWheel_ = deltaWheel;
		buttons_ = buttons;
	}

	/**
	 * Prints the unscaled deltas and the scale separately.
	 */
	public String toString() {
		return "MickeyMovementEvent: " + dx_ + ", " + dy_ + ", " + scale_;
	}
}
