/*
 * Builds an FRS write response event holding the word offset the device acknowledged, the write
 * status and which device answered, either from given values or by decoding one of four incoming
 * write response message types. Each message type maps to a fixed source device, except the
 * generic write response, whose source field decides between dongle and loop. Unrecognized types
 * get UNRECOGNIZED_FRS_TYPE status, offset 0 and a null source.
 */
package com.cydezo.fsp.hid.genericIn.frs;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.dodonpa.frs.FrsWriteResponseStatus;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSDongleWriteResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSEFlashWriteResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSLoopWriteResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSWriteResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

/**
 * This event contains info describing how the device responded to a
 * FRSWriteRequest
 */

public class FrsWriteResponseEvent extends FspHidEvent {

	private final int offset_;
	private final FrsWriteResponseStatus status_;
	private final FrsTargetDevice sourceDevice_;

	public FrsWriteResponseEvent(int offset, FrsWriteResponseStatus status, FrsTargetDevice sourceDevice) {

		super(Event.EventType.FRS_WRITE_RSP);
		this.status_ = status;
		this.offset_ = offset;
		this.sourceDevice_ = sourceDevice;
	}

	/**
	 * @param msgIn
	 *            converted to a FrsWriteResponse representation
	 */
	public FrsWriteResponseEvent(HidInMsg msgIn) {
		super(Event.EventType.FRS_WRITE_RSP);

		setHidInMsg(msgIn);
		
		// Each branch must assign all three final fields, which is why the default case sets them
		// too.
		switch(msgIn.getMsgType()) {
		case FREESPACE_MESSAGE_FRSDONGLEWRITERESPONSE:
			FreespaceMsgInFRSDongleWriteResponse msgDongle = (FreespaceMsgInFRSDongleWriteResponse) msgIn;
			// The status number indexes the enum's declaration order, as in the other cases; an
			// out-of-range value throws ArrayIndexOutOfBoundsException.
			status_ = FrsWriteResponseStatus.values()[msgDongle.getStatus()];
			offset_ = msgDongle.getWordOffset();
			sourceDevice_ = FrsTargetDevice.DONGLE;
			break;
		case FREESPACE_MESSAGE_FRSEFLASHWRITERESPONSE:
			FreespaceMsgInFRSEFlashWriteResponse msgData = (FreespaceMsgInFRSEFlashWriteResponse) msgIn;
			status_ = FrsWriteResponseStatus.values()[msgData.getStatus()];
			offset_ = msgData.getWordOffset();
			sourceDevice_ = FrsTargetDevice.EFLASH;
			break;
		case FREESPACE_MESSAGE_FRSLOOPWRITERESPONSE:
			FreespaceMsgInFRSLoopWriteResponse msgLoop = (FreespaceMsgInFRSLoopWriteResponse) msgIn;
			status_ = FrsWriteResponseStatus.values()[msgLoop.getStatus()];
			offset_ = msgLoop.getWordOffset();
			sourceDevice_ = FrsTargetDevice.LOOP;
			break;
		case FREESPACE_MESSAGE_FRSWRITERESPONSE:
			FreespaceMsgInFRSWriteResponse msgA53 =(FreespaceMsgInFRSWriteResponse) msgIn;
			status_ = FrsWriteResponseStatus.values()[msgA53.getStatus()];
			offset_ = msgA53.getWordOffset();
			// A source value of 1 maps to DONGLE; every other value, including 0, maps to LOOP.
			if(msgA53.getSrc() == 1) {
				sourceDevice_ = FrsTargetDevice.DONGLE;
			} else {
				sourceDevice_ = FrsTargetDevice.LOOP;
			}
			break;
		default:
			status_ = FrsWriteResponseStatus.UNRECOGNIZED_FRS_TYPE;
			offset_ = 0;
			sourceDevice_ = null;
			break;
		
		}
	}

	/**
	 * 
	 * @return the offset this write response is referring to
	 */
	public int getOffset() {

		return offset_;
	}

	/**
	 * 
	 * @return the status of the response to the write request
	 */
	public FrsWriteResponseStatus getStatus() {

		return status_;
	}
	
	public FrsTargetDevice getSourceDevice() {
		return sourceDevice_;
	}
}
