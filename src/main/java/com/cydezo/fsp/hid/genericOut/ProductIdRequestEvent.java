/*
 * Builds a product ID request carrying a format value, and the no-argument constructor delegates
 * with format 0. No destination is set here.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutProductIDRequest;

public class ProductIdRequestEvent extends FspHidEvent
{	
	public ProductIdRequestEvent()
	{
		this(0);	
	}
	
	public ProductIdRequestEvent(int format)
	{
		super(Event.EventType.GENERIC_OUT_PRODUCT_ID_REQUEST);
		FreespaceMsgOutProductIDRequest pid = new FreespaceMsgOutProductIDRequest();
		pid.setFormat(format);
		setHidOutMsg(pid);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ":";
	}
}
