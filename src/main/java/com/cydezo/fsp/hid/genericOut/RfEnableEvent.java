/*
 * Attaches an RF enable message addressed to destination 1 at construction; the event holds no
 * other state.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDongleRFEnableMessage;

public class RfEnableEvent extends FspHidEvent
{	
	public RfEnableEvent()
	{
		super(Event.EventType.GENERIC_OUT_RF_ENABLE);
		
		FreespaceMsgOutDongleRFEnableMessage msg = new FreespaceMsgOutDongleRFEnableMessage();
		msg.setDest(1);
		setHidOutMsg(msg);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ":";
	}	
}
