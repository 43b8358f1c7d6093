/*
 * Builds one DFU write-data HID event holding exactly four bytes of payload, a sequence number and
 * the target's destination.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDFUWriteData;

public class DfuWriteDataEvent extends FspHidEvent {

    static final private int DATA_LENGTH = 4;

    public DfuWriteDataEvent(HCommTarget target, byte data[], byte sequence) {
        super(Event.EventType.GENERIC_OUT_DFU_WRITE_DATA_EVENT);
        final FreespaceMsgOutDFUWriteData msg = new FreespaceMsgOutDFUWriteData();
        setHidOutMsg(msg);
        // Null or any length other than four throws a RuntimeException before any message field is
        // filled.
        if (data == null || data.length != DATA_LENGTH) {
            throw new RuntimeException("DFU write data is invalid: " + data);
        }
        int dint[] = new int[data.length];
        // Bytes are sign-extended, so (byte) 0x80 becomes -128.
        for (int k = 0; k < data.length; k++)
            dint[k] = data[k];

        msg.setDest( target.getDest()) ;
        msg.setData(dint);
        msg.setSequence(sequence);
    }
}
