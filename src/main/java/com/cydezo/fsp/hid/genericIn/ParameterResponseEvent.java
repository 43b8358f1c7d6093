/*
 * Wraps a parameter read response as an event with status, device, address and value. The fields
 * are filled either from explicit values or from a decoded HID message.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInParameterResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class ParameterResponseEvent extends FspHidEvent 
{
	private byte status_;
	private byte device_;
	private int address_;
	private int value_;
	
    public ParameterResponseEvent(byte status, byte device, int address, int value) 
    {
        super(Event.EventType.GENERIC_IN_PARAMETER_RESPONSE);
        status_ = status;
        device_ = device;
        address_ = address;
        value_ = value;
    }
    
    public ParameterResponseEvent(HidInMsg msgIn)
    {
        super(Event.EventType.GENERIC_IN_PARAMETER_RESPONSE);
        setHidInMsg(msgIn);
        FreespaceMsgInParameterResponse msg = (FreespaceMsgInParameterResponse) msgIn;
        // Status and device are narrowed to their low byte, so a value above 127 reads back
        // negative from the byte getters.
        status_ = (byte) msg.getStatus();
        device_ = (byte) msg.getDevice();
        address_ = msg.getAddress();
        value_ = msg.getValue();
    }

	@Override
	public String toString() 
	{
		// Only status and value appear; device and address are left out of the text.
		return "Status: " + status_ + ", Value: " + value_;
	}
	
	public byte getStatus()
	{
		return status_;
	}
	
	public byte getDevice()
	{
		return device_;
	}
	
	public int getAddress()
	{
		return address_;
	}
	
	public int getValue()
	{
		return value_;
	}
}
