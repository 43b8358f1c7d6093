/*
 * Wraps an incoming sensor period response message as an event, copying its sensor and period
 * values into final fields when the event is built.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInSensorPeriodResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

/**
 * Holds a SensorPeriodResponse Event which is a response to a
 * SensorPeriodRequest
 */
public class SensorPeriodResponseEvent extends FspHidEvent {

	private final int sensor_;
	private final int period_;

	public SensorPeriodResponseEvent(HidInMsg msgIn) {
		super(Event.EventType.GENERIC_IN_SENSOR_PERIOD_RESPONSE);

		setHidInMsg(msgIn);
		// The cast assumes the caller passes only a sensor period response message; any other
		// HidInMsg subtype throws ClassCastException here.
		FreespaceMsgInSensorPeriodResponse msg = (FreespaceMsgInSensorPeriodResponse) msgIn;

		sensor_ = msg.getSensor();
		period_ = msg.getPeriod();

	}

	public int getSensor() {
		return sensor_;
	}

	public int getPeriod() {
		return period_;
	}

}
