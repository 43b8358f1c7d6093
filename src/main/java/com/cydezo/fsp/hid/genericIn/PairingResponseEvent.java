/*
 * Turns a pairing response into a single PairingState. The message constructor checks the pairing
 * flag first, so a device still pairing reports PAIRING or AUTOPAIRING whatever its success flag
 * says. Only once pairing has ended does success choose between SUCCEEDED and FAILED.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInPairingResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class PairingResponseEvent extends FspHidEvent
{
    public enum PairingState
    {
        PAIRING,
        AUTOPAIRING,
        SUCCEEDED,
        FAILED,
        ERROR,
    }
    
    private PairingState state_;
    
    /**
     * Constructor
     */
    public PairingResponseEvent()
    {
        // ERROR comes only from this no-argument constructor; the message constructor never yields
        // it.
        super(Event.EventType.GENERIC_IN_PAIRING_RESPONSE);
        state_ = PairingState.ERROR;
    }
    
    /**
     * Constructor
     * 
     * @param msgIn
     */
    public PairingResponseEvent(HidInMsg msgIn) 
    {
        super(Event.EventType.GENERIC_IN_PAIRING_RESPONSE);
        setHidInMsg(msgIn);
        
        FreespaceMsgInPairingResponse msg = (FreespaceMsgInPairingResponse) msgIn;
        if (msg.getPairing())
        {
            if (msg.getAutoPairing())
            {
                state_ = PairingState.AUTOPAIRING;
            }
            else
            {
                state_ = PairingState.PAIRING;
            }
        }
        else
        {
            if (msg.getSuccess())
            {
                state_ = PairingState.SUCCEEDED;
            }
            else
            {
                state_ = PairingState.FAILED;
            }
        }
    }

    public PairingState getPairingState()
    {
        return state_;
    }
    
    /**
     * @see FspHidEvent#toString()
     */
    @Override
    public String toString() 
    {
        // Uses the runtime class's simple name, giving for example "PairingResponseEvent:
        // PairingState == SUCCEEDED".
        return getClass().getSimpleName() + ": PairingState == " + state_;
    }
}
