/*
 * Wraps a sensor access request whose flags, device, register and write data are passed through as
 * given. Unlike its neighbours, it sets no destination and keeps the inherited toString.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutSensorAccessRequest;

public class SensorAccessRequestEvent extends FspHidEvent
{	
	public SensorAccessRequestEvent(int flags, int device, int reg, int[] writeData)
	{
		super(Event.EventType.GENERIC_OUT_SENSOR_ACCESS_REQUEST);
		
		FreespaceMsgOutSensorAccessRequest msg = new FreespaceMsgOutSensorAccessRequest();
		msg.setFlags(flags);
		msg.setDevice(device);
		msg.setReg(reg);
		msg.setWriteData(writeData);
		setHidOutMsg(msg);
	}
}
