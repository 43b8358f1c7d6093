/*
 * Builds a sensor period request for one sensor, addressed by the target's destination. The commit
 * and get flags and the period value are passed through unchanged. Everything is set at
 * construction, and the event has no setters.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutSensorPeriodRequest;

public class SensorPeriodRequestEvent extends FspHidEvent
{	
	public SensorPeriodRequestEvent(HCommTarget target, int sensor, boolean commit, boolean get, int period)
	{
		super(Event.EventType.GENERIC_OUT_SENSOR_PERIOD_REQUEST);
		
		FreespaceMsgOutSensorPeriodRequest msg = new FreespaceMsgOutSensorPeriodRequest();
		msg.setCommit(commit);
		msg.setSensor(sensor);
		msg.setPeriod(period);
		msg.setGet(get);
		msg.setDest(target.getDest());
		setHidOutMsg(msg);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ":";
	}
}
