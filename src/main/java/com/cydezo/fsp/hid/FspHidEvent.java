/*
 * Base event that may carry one outgoing and one incoming HID message; subclasses attach them
 * through the protected setters, usually in their constructors, and each getter returns null until
 * its setter runs.
 */
package com.cydezo.fsp.hid;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.inreport.HidInMsg;
import com.cydezo.jfreespace.outreport.HidOutMsg;

/**
 * 
 * Base for all FSP-related HID events.
 * 
 *
 */
public class FspHidEvent extends Event {
	
	private HidOutMsg hidOutMsg_o = null;
	private HidInMsg hidInMsg_o = null;

	public FspHidEvent(EventType eventType) {
		super(eventType);
	}
	
	public HidOutMsg getHidOutMsg( DecoderFactory.HID_MESSAGE_VERSION hidVer ){
		return hidOutMsg_o;
	}
	
	protected void setHidOutMsg(HidOutMsg msg){
		hidOutMsg_o = msg;
	}
	
	public HidInMsg getHidInMsg( DecoderFactory.HID_MESSAGE_VERSION hidVer ){
		return hidInMsg_o;
	}
	
	protected void setHidInMsg( HidInMsg msg ){
		hidInMsg_o = msg;
	}
}
