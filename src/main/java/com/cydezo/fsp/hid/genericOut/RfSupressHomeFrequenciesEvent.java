/*
 * Builds a message that passes a low and a high channel byte through to destination 1; no ordering
 * between the two is enforced here.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDongleRFSupressHomeFrequencyMessage;

public class RfSupressHomeFrequenciesEvent extends FspHidEvent
{	
	public RfSupressHomeFrequenciesEvent(byte lowChannel, byte highChannel)
	{
		super(Event.EventType.GENERIC_OUT_RF_SUPRESS_HOME_FREQUENCIES);
		
		FreespaceMsgOutDongleRFSupressHomeFrequencyMessage msg = new FreespaceMsgOutDongleRFSupressHomeFrequencyMessage();
		msg.setHigh(highChannel);
		msg.setLow(lowChannel);
		msg.setDest(1);
		setHidOutMsg(msg);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ":";
	}	
}
