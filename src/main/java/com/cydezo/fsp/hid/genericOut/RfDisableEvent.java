/*
 * Attaches an RF disable message addressed to destination 1 at construction; the event holds no
 * other state.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDongleRFDisableMessage;

public class RfDisableEvent extends FspHidEvent
{	
	public RfDisableEvent()
	{
		super(Event.EventType.GENERIC_OUT_RF_DISABLE);
		
		FreespaceMsgOutDongleRFDisableMessage msg = new FreespaceMsgOutDongleRFDisableMessage();
		msg.setDest(1);
		setHidOutMsg(msg);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ":";
	}	
}
