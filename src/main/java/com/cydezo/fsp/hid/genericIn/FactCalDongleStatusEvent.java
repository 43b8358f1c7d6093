/*
 * Reports the factory-test dongle connection state as an event by mapping a status byte to IDLE,
 * CONNECTING, CONNNECTED or INVALID. Both constructors go through setStatus, so a raw byte and a
 * decoded message get the same mapping.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFTAStatusResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class FactCalDongleStatusEvent extends FspHidEvent 
{
    public enum Status
    {
        IDLE,
        CONNECTING,
        CONNNECTED,
        INVALID;
    }

    private Status status_;
    
    public FactCalDongleStatusEvent(byte status) 
    {
        super(Event.EventType.FACT_TEST_DONGLE_STATUS);
        setStatus(status);
    }
    
    public FactCalDongleStatusEvent(HidInMsg msgIn) 
    {
        super(Event.EventType.FACT_TEST_DONGLE_STATUS);
        setHidInMsg(msgIn);
        FreespaceMsgInFTAStatusResponse msg = (FreespaceMsgInFTAStatusResponse) msgIn;
        // The int status is narrowed to its low byte first, so only that byte decides the state.
        setStatus((byte)msg.getStatus());
    }
    
    public Status getStatus()
    {
        return status_;
    }
    
    /**
     * 0, 1 and 2 map to the first three states; any other value, negative bytes included, gives
     * INVALID.
     */
    public void setStatus(byte status)
    {
        switch(status)
        {
            case 0:
                status_ = Status.IDLE;
                break;
                
            case 1:
                status_ = Status.CONNECTING;
                break;
                
            case 2:
                status_ = Status.CONNNECTED;
                break;
                
            default:
                status_ = Status.INVALID;
                break;
        }
    }
}
