/*
 * Wraps a battery level request as a HID event: the constructor builds one outgoing request
 * message, and getHidOutMsg hands it out only for the two message versions it supports.
 */
package com.cydezo.fsp.hid.hidRoot;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutBatteryLevelRequest;
import com.cydezo.jfreespace.outreport.HidOutMsg;

public class BatteryLevelRequestEvent extends FspHidEvent {
	private HidOutMsg hidOutMsg_ = null;
	
	
	public BatteryLevelRequestEvent() {
		super(Event.EventType.HID_BATTERY_LEVEL_REQUEST);
		
		// Built once here, so every supported call returns this same instance.
		hidOutMsg_ = new FreespaceMsgOutBatteryLevelRequest();
	}
	
	@Override
	public HidOutMsg getHidOutMsg(DecoderFactory.HID_MESSAGE_VERSION hidVer) {
		switch(hidVer){
		case FSP16x:
		case FSP2xx:
			return hidOutMsg_;
		}

		// Any other message version gets null instead of a message.
		return null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ":";
	}
}
