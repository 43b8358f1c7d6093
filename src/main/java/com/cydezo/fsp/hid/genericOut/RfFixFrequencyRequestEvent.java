/*
 * Builds a request that fixes five RF channels for either the dongle or the loop. The Target
 * constant supplies both the device byte and the destination. The channel bytes are copied into
 * channels_ and into the message's five channel fields.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFrequencyFixRequest;

public class RfFixFrequencyRequestEvent extends FspHidEvent
{	
	public enum Target
	{
		/**
		 * Dongle is device 1 with destination 1; Loop is device 2 with destination 4.
		 */
		Dongle((byte)1, (byte)1),
		Loop((byte)2, (byte)4);
	
		private final byte device_;
		private final byte dest_;
		
		Target(int device, int dest)
		{
			device_ = (byte) device;
			dest_ = (byte) dest;
		}
		
		public byte getDevice()
		{
			return device_;
		}
		public byte getDest()
		{
			return dest_;
		}
	};
	
	private static final int NUMBER_OF_CHANNELS = 5;
	
	private final byte[] channels_;
	
	public RfFixFrequencyRequestEvent(Target target, byte[] channels)
	{
		super(Event.EventType.GENERIC_OUT_RF_FIX_FREQUENCIES);
		if(channels.length != NUMBER_OF_CHANNELS)
		{
			// TODO deal with error here
		}
		// channels_ copies every element, even past five, while only indices 0 to 4 reach the
		// message, so the caller must pass at least five bytes.
		channels_ = new byte[channels.length];
		System.arraycopy(channels, 0, channels_, 0, channels.length);
		FreespaceMsgOutFrequencyFixRequest msg = new FreespaceMsgOutFrequencyFixRequest();
		msg.setChannel0(channels[0]);
		msg.setChannel1(channels[1]);
		msg.setChannel2(channels[2]);
		msg.setChannel3(channels[3]);
		msg.setChannel4(channels[4]);
		msg.setDevice(target.getDevice());
		msg.setDest(target.getDest());
		setHidOutMsg(msg);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ":";
	}	
}
