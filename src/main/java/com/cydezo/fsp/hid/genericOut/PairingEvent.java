/*
 * Wraps a pairing message in a GENERIC_OUT_PAIRING event, addressed to whatever destination the
 * given target reports.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutPairingMessage;

public class PairingEvent extends FspHidEvent
{	
	public PairingEvent(HCommTarget target)
	{
		super(Event.EventType.GENERIC_OUT_PAIRING);
		
		FreespaceMsgOutPairingMessage fpm = new FreespaceMsgOutPairingMessage();
		// The target must be non-null; its getDest value becomes the message destination.
		fpm.setDest(target.getDest());
		setHidOutMsg(fpm);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ":";
	}
}
