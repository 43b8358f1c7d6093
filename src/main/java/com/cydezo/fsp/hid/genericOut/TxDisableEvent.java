/*
 * Event that builds a transmit-disable out message addressed to destination 1 when constructed and
 * attaches it; toString gives the class's simple name followed by a colon.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutTxDisableMessage;

public class TxDisableEvent extends FspHidEvent
{
    public TxDisableEvent()
    {
        super(Event.EventType.GENERIC_OUT_TX_DISABLE_REQUEST);
        FreespaceMsgOutTxDisableMessage txDisMsg = new FreespaceMsgOutTxDisableMessage();
        txDisMsg.setDest(1);
        setHidOutMsg(txDisMsg);
	}

	@Override
	public String toString()
	{
		return this.getClass().getSimpleName() + ":";
    }
}
