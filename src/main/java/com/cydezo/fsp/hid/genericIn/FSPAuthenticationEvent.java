/*
 * Wraps an FSP authentication report as an event. It copies the sequence number, data and checksum
 * once into final fields, and the getters only return those copies.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFSPAuthentication;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class FSPAuthenticationEvent extends FspHidEvent
{
    private final int sequenceNumber_;
    private final int data_;
    private final int checksum_;
	
    /**
     * The message must be a FreespaceMsgInFSPAuthentication, or the cast throws
     * ClassCastException.
     */
    public FSPAuthenticationEvent(HidInMsg msgIn) 
    {
        super(Event.EventType.GENERIC_IN_FSP_AUTHENTICATION);
        setHidInMsg(msgIn);
        FreespaceMsgInFSPAuthentication msg = (FreespaceMsgInFSPAuthentication) msgIn;
        sequenceNumber_ = msg.getSequenceNumber();
        data_ = msg.getData();
        checksum_ = msg.getChecksum();
    }

    public int getSequenceNumber()
    {
        return sequenceNumber_;
    }
    
    public int getData()
    {
        return data_;
    }
    
    public int getChecksum()
    {
        return checksum_;
    }
}
