/*
 * Builds a sensor driver request whose request code is the REQUEST ordinal, then lets callers fill
 * it in place. setGlitchIndications writes a GLITCH_ bit mask to the first state field, and
 * setState writes up to six sensor id and state pairs. Both fetch the message through the
 * inherited getHidOutMsg for FSP2xx and cast it. They therefore rely on that call returning the
 * request stored by the constructor.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutSensorDriverRequest;

public class SensorDriverRequestEvent extends FspHidEvent
{	
	/**
	 * Single-bit flags that combine with OR: press plus scroll up is 0x01 | 0x04 = 0x05.
	 */
	public static final int GLITCH_BUTTON_PRESS = 0x01;
	public static final int GLITCH_BUTTON_RELEASE = 0x02;
	public static final int GLITCH_SCROLL_UP = 0x04;
	public static final int GLITCH_SCROLL_DN = 0x08;
	
	/**
	 * Ordinals are the values sent (NO_OPERATION 0 up to GLITCH_IND 4; OFF 0, ON 1, WM 2), so
	 * reordering these constants changes what is sent.
	 */
	public static enum REQUEST {NO_OPERATION, GET_CONFIG, GET_STATE, SET_STATE, GLITCH_IND};
	public static enum STATE {OFF, ON, WM};
	
	/**
	 * An inner, non-static class, so each instance is created through an event instance.
	 */
	public class SensorState
	{
		private final int id_;
		private final STATE state_;
		
		public SensorState(int id, STATE state)
		{
			id_ = id;
			state_ = state;
		}
		
		public int getId()
		{
			return id_;
		}
		
		public STATE getState()
		{
			return state_;
		}
	}
	
	public SensorDriverRequestEvent(REQUEST req)
	{
		super(Event.EventType.SENSOR_DRIVER_REQUEST);
		FreespaceMsgOutSensorDriverRequest msg = new FreespaceMsgOutSensorDriverRequest();
		msg.setRequest(req.ordinal());
		setHidOutMsg(msg);
	}
	
	public void setGlitchIndications(int indications)
	{
		((FreespaceMsgOutSensorDriverRequest)getHidOutMsg(DecoderFactory.HID_MESSAGE_VERSION.FSP2xx)).setState0(indications);
	}
	
	public void setState(SensorState[] states)
	{
		FreespaceMsgOutSensorDriverRequest msg = ((FreespaceMsgOutSensorDriverRequest)getHidOutMsg(DecoderFactory.HID_MESSAGE_VERSION.FSP2xx));
		// The count is capped at six to match the six slots. An eight-entry array sets 6, and
		// entries 6 and 7 land in the default case.
		if(states.length > 6)
		{
			msg.setNumSensors(6);
		}
		else
		{
			msg.setNumSensors(states.length);
		}
		
		// Each slot index maps to its own pair of setters; a null element throws
		// NullPointerException.
		for(int idx = 0; idx < states.length; ++idx)
		{
			switch(idx)
			{
			case 0:
				msg.setSensorId0(states[idx].getId());
				msg.setState0(states[idx].getState().ordinal());
				break;
			case 1: 
				msg.setSensorId1(states[idx].getId());
				msg.setState1(states[idx].getState().ordinal());
				break;
			case 2:
				msg.setSensorId2(states[idx].getId());
				msg.setState2(states[idx].getState().ordinal());
				break;
			case 3:
				msg.setSensorId3(states[idx].getId());
				msg.setState3(states[idx].getState().ordinal());
				break;
			case 4:
				msg.setSensorId4(states[idx].getId());
				msg.setState4(states[idx].getState().ordinal());
				break;
			case 5:
				msg.setSensorId5(states[idx].getId());
				msg.setState5(states[idx].getState().ordinal());
				break;
			default:
				break;
			}
		}
	}
}
