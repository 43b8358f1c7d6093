/*
 * Holds the settings for a PER request: an operation, five frequency bytes and a duration. The
 * outgoing message is built only when getHidOutMsg is called, so setters called before that take
 * effect. FSP16x gets a debug request with a six-int payload, while FSP2xx gets a dedicated PER
 * request carrying the operation id and a five-int payload. Both go to destination 1.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDebugRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutPerRequest;
import com.cydezo.jfreespace.outreport.HidOutMsg;

public class PerRequestEvent extends FspHidEvent
{
	/**
	 * The id is the op code sent in the FSP2xx message: FREQUENCY_FIX is 0 and DURATION is 1.
	 */
	public enum PerOp {
	    FREQUENCY_FIX((byte)0),
	    DURATION((byte)1);
	    
	    private byte id_;
	    private PerOp(byte id) {
	        id_ = id;
	    }
	    
	    byte getId() {
	        return id_;
	    }
	};
	
	private static final int NUM_FREQUENCIES = 5;
	private static final int DONGLE = 1;
	private static final int PER_DEBUG_ID = 0;
	/**
	 * Written to every slot by clearFrequencies.
	 */
	private static final byte KILL_FIXED_FREQUENCIES = (byte)0xff;
	
	/**
	 * Defaults are the DURATION op, a zero duration and five zero frequencies.
	 */
	private PerOp op_ = PerOp.DURATION;
	private byte[] frequencies_ = new byte[NUM_FREQUENCIES];
	private int duration_ = 0;
	
	public PerRequestEvent() {
		super(Event.EventType.PER_REQUEST);
	}
	
	public void setOp(PerOp op) {
		op_ = op;
	}
	
	/**
	 * Copies element by element, so later changes to the caller's array don't reach this event; a
	 * length other than five throws IllegalArgumentException.
	 */
	public void setFrequencies(byte[] frequencies) {
		if( frequencies.length != frequencies_.length ) {
			throw new IllegalArgumentException( "Parameter must include " + frequencies_.length + " frequencies." );
		}
		else {
			for( int i=0;i<frequencies_.length;i++ ) {
				frequencies_[ i ] = frequencies[ i ];
			}
		}
	}
	
	public void clearFrequencies() {
		for( int i=0;i<frequencies_.length;i++ ) {
			frequencies_[ i ] = KILL_FIXED_FREQUENCIES;
		}		
	}
	
	public void setDuration(int duration) {
		duration_ = duration;
	}
	
	@Override
	public HidOutMsg getHidOutMsg( DecoderFactory.HID_MESSAGE_VERSION hidVer ) {
		switch( hidVer ) {
		case FSP16x:
		{
			FreespaceMsgOutDebugRequest msg = new FreespaceMsgOutDebugRequest();
	    	msg.setDest(DONGLE);
	    	if(op_ == PerOp.DURATION) {
	    		// The duration is split little-endian, keeping only its low 16 bits: 300 (0x012C)
	    		// is sent as 44 then 1, after the leading PER_DEBUG_ID of 0.
	    		msg.setPayload( new int[] {PER_DEBUG_ID, 0, duration_ & 0xff, (duration_ >> 8) & 0xff, 0, 0} );
	    	}
	    	else if(op_ == PerOp.FREQUENCY_FIX) {
	    		// Widening byte to int keeps the sign, so a cleared 0xff entry is sent as -1.
	    		msg.setPayload( new int[] {PER_DEBUG_ID, frequencies_[0], frequencies_[1], frequencies_[2], frequencies_[3], frequencies_[4]} );
	    	}
	    	else {
	    		// tried to send another non-supported command. let's just ignore it for now...
	    		return null;
	        }
	        return msg;
		}
		case FSP2xx:
		{
			FreespaceMsgOutPerRequest msg = new FreespaceMsgOutPerRequest();
			msg.setDest(DONGLE);
			msg.setOp(this.op_.getId());
			// Unused payload slots stay 0; DURATION fills only the first two.
			int[] payload = new int[5];
			if(op_ == PerOp.DURATION)
			{
	    		payload[0] = duration_ & 0xff;
	    		payload[1] = (duration_ >> 8) & 0xff;
	    	}
	    	else if(op_ == PerOp.FREQUENCY_FIX)
	    	{
	    		for (int i = 0; i < NUM_FREQUENCIES; ++i)
	    		{
	    			payload[i] = frequencies_[i];
	    		}
	    	}
	    	else
	    	{
	    		// tried to send another non-supported command. let's just ignore it for now...
	    		return null;
	        }
			msg.setPayload(payload);
			return msg;
		}
		default:
			return null;
	    }
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ":";
	}
}
