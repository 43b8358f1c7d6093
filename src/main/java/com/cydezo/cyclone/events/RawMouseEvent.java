/*
 * Carries integer movement deltas and button state as a RAW_MOUSE event; all values read zero
 * until set is called.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

public class RawMouseEvent extends Event {

	private int dx_;
	private int dy_;
	private int buttons_;

	public RawMouseEvent() {
		super(EventType.RAW_MOUSE);
	}

	/**
	 * The stored int is widened to double on return.
	 */
	public double getDx() {
		return dx_;
	}

	public double getDy() {
		return dy_;
	}

	public void set(int dx, int dy, int buttons) {
		dx_ = dx;
		dy_ = dy;
		buttons_ = buttons;
	}

	public String toString() {
		return "RawMouseEvent: " + dx_ + ", " + dy_ + ", " + buttons_;
	}

	public int getButtons() {
		return buttons_;
	}
}
