/*
 * Builds a link quality status request for destination 1, keeping the enable flag in a field that
 * isEnable reports.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutLinkQualityRequest;

public class LinkQualityStatusRequestEvent extends FspHidEvent
{
	private boolean enable_;
	
	public LinkQualityStatusRequestEvent()
	{
		super(Event.EventType.LINK_QUALITY_STATUS_REQUEST);
		enable_ = false;
	}
	
	/**
	 * Encodes the flag as 1 or 0 on the message; the no-argument constructor above sets the flag
	 * false but attaches no message.
	 */
	public LinkQualityStatusRequestEvent(boolean enable)
	{
		super(Event.EventType.LINK_QUALITY_STATUS_REQUEST);
		enable_ = enable;	
		FreespaceMsgOutLinkQualityRequest msg = new FreespaceMsgOutLinkQualityRequest();
		msg.setEnable(enable ? 1 : 0);
		msg.setDest(1);
		setHidOutMsg(msg);
	}
	
	public void setEnable(boolean enable)
	{
		enable_ = enable; 
	}
	
	public boolean isEnable()
	{
		return enable_;
	}
	
	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ":";
	}
}
