/*
 * Builds an outbound FAS authentication HID event for a target, copying the sequence number,
 * checksum and challenge value into the message unchanged.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFASAuthentication;

public class FASAuthenticationEvent extends FspHidEvent {

   public FASAuthenticationEvent(HCommTarget target, int sequenceNumber, int challenge1,
           int checksum) {
      super(Event.EventType.GENERIC_OUT_FAS_AUTHENTICATION);
      final FreespaceMsgOutFASAuthentication msg = new FreespaceMsgOutFASAuthentication();
      setHidOutMsg(msg);

      msg.setDest(target.getDest());
      msg.setSequenceNumber(sequenceNumber);
      msg.setChecksum(checksum);
      // The challenge value is stored in the message's data field.
      msg.setData(challenge1);
   }
}
