/*
 * Builds an FRS read response event either from field values or from one of five incoming read
 * response message types, normalizing each into a word offset, word count, record type, status,
 * byte array and source device. The message constructor switches on the message type, casts to the
 * matching class, and copies its words into data_ through loadData, which needs length_ and data_
 * to be set first. An unknown message type yields an event with UNRECOGNIZED_FRS_TYPE status and
 * null data and source. getDataAsWords reverses the byte split that loadData performs.
 */
package com.cydezo.fsp.hid.genericIn.frs;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.dodonpa.frs.FrsReadResponseStatus;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSDongleReadResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSEFlashReadResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSLoopReadResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSReadResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSReadResponseBLE;
import com.cydezo.jfreespace.inreport.HidInMsg;

/**
 * Class to hold a FRSReadResponse. The device sends a FRSReadResponse upon
 * seeing a FRSReadRequest HID sent by host.
 */

public class FrsReadResponseEvent extends FspHidEvent {

	private final int offset_;
	private final byte length_;
	private final byte[] data_;
	private final int recType_;
	private final FrsReadResponseStatus status_;
	private final FrsTargetDevice sourceDevice_;

	/**
	 * Creates an empty response that carries only its source; status and data are null.
	 */
	public FrsReadResponseEvent(FrsTargetDevice sourceDevice) {
		super(Event.EventType.FRS_READ_RSP);
		offset_ = 0;
		length_ = 0;
		recType_ = 0;
		status_ = null;
		data_ = null;
		sourceDevice_ = sourceDevice;
	}

	/**
	 * 
	 * @param offset
	 *            the word offset the read begins at
	 * @param length
	 *            how many words are in the read
	 * @param data
	 *            the data in bytes
	 * @param recType
	 *            the type of record
	 * @param status
	 *            the success status of the read
	 * @param sourceDevice
	 *            the device the response came from
	 */
	public FrsReadResponseEvent(int offset, byte length, byte[] data, int recType, FrsReadResponseStatus status, FrsTargetDevice sourceDevice) {
		super(Event.EventType.FRS_READ_RSP);

		this.offset_ = offset;
		this.length_ = length;
		this.status_ = status;
		this.recType_ = recType;
		// Copies the caller's array, so later changes to it do not reach this event.
		data_ = new byte[data.length];
		System.arraycopy(data, 0, data_, 0, data.length);
		this.sourceDevice_ = sourceDevice;
	}

	public FrsReadResponseEvent(HidInMsg msgIn) {
		super(Event.EventType.FRS_READ_RSP);

		setHidInMsg(msgIn);

		switch (msgIn.getMsgType()) {
		case FREESPACE_MESSAGE_FRSREADRESPONSEBLE:
			FreespaceMsgInFRSReadResponseBLE msgBLE = (FreespaceMsgInFRSReadResponseBLE) msgIn;
			offset_ = msgBLE.getWordOffset();
			length_ = (byte) msgBLE.getDataLength();
			// The status number is used as an index into the enum's declaration order; a value
			// outside that range throws ArrayIndexOutOfBoundsException.
			status_ = FrsReadResponseStatus.values()[msgBLE.getStatus()];
			recType_ = msgBLE.getFRStype();
			// Four bytes per word, so a data length of 3 gives a 12-byte array.
			data_ = new byte[length_ * 4];
			loadData(msgBLE.getData());

			// any source other than the dongle is treated as the loop
			if (msgBLE.getSrc() == HCommTarget.Dongle.getDest()) {
				sourceDevice_ = FrsTargetDevice.DONGLE;
			} else if(msgBLE.getSrc() == HCommTarget.Handheld.getDest()) {
				sourceDevice_ = FrsTargetDevice.LOOP;
			} else {
				sourceDevice_ = FrsTargetDevice.LOOP;
			}
			break;
		case FREESPACE_MESSAGE_FRSDONGLEREADRESPONSE:
			FreespaceMsgInFRSDongleReadResponse msgDongle = (FreespaceMsgInFRSDongleReadResponse) msgIn;
			offset_ = msgDongle.getWordOffset();
			length_ = (byte) msgDongle.getDataLength();
			status_ = FrsReadResponseStatus.values()[msgDongle.getStatus()];
			recType_ = msgDongle.getFRStype();
			data_ = new byte[length_ * 4];
			loadData(msgDongle.getData());
			sourceDevice_ = FrsTargetDevice.DONGLE;
			break;
		case FREESPACE_MESSAGE_FRSEFLASHREADRESPONSE:
			FreespaceMsgInFRSEFlashReadResponse msgBase = (FreespaceMsgInFRSEFlashReadResponse) msgIn;
			offset_ = msgBase.getWordOffset();
			length_ = (byte) msgBase.getDataLength();
			status_ = FrsReadResponseStatus.values()[msgBase.getStatus()];
			recType_ = msgBase.getFRStype();
			data_ = new byte[length_ * 4];
			loadData(msgBase.getData());
			sourceDevice_ = FrsTargetDevice.EFLASH;
			break;
		case FREESPACE_MESSAGE_FRSLOOPREADRESPONSE:
			FreespaceMsgInFRSLoopReadResponse msgLoop = (FreespaceMsgInFRSLoopReadResponse) msgIn;
			offset_ = msgLoop.getWordOffset();
			length_ = (byte) msgLoop.getDataLength();
			status_ = FrsReadResponseStatus.values()[msgLoop.getStatus()];
			recType_ = msgLoop.getFRStype();
			data_ = new byte[length_ * 4];
			loadData(msgLoop.getData());
			sourceDevice_ = FrsTargetDevice.LOOP;
			break;
		case FREESPACE_MESSAGE_FRSREADRESPONSE:
			FreespaceMsgInFRSReadResponse msgA53 = (FreespaceMsgInFRSReadResponse) msgIn;
			offset_ = msgA53.getWordOffset();
			length_ = (byte) msgA53.getDataLength();
			status_ = FrsReadResponseStatus.values()[msgA53.getStatus()];
			recType_ = msgA53.getFRStype();
			data_ = new byte[length_ * 4];
			loadData(msgA53.getData());
			// Same source mapping as the BLE case: only the dongle's destination id maps to
			// DONGLE.
			if (msgA53.getSrc() == HCommTarget.Dongle.getDest()) {
				sourceDevice_ = FrsTargetDevice.DONGLE;
			} else if(msgA53.getSrc() == HCommTarget.Handheld.getDest()) {
				sourceDevice_ = FrsTargetDevice.LOOP;
			} else {
				sourceDevice_ = FrsTargetDevice.LOOP;
			}
			break;
		// Java requires each final field to be assigned on every path, so this case sets them all
		// even though the message type is unknown.
		default:
			offset_ = 0;
			length_ = 0;
			data_ = null;
			recType_ = 0;
			status_ = FrsReadResponseStatus.UNRECOGNIZED_FRS_TYPE;
			sourceDevice_ = null;
			break;
		}
	}

	/**
	 * 
	 * @return the offset this read response started at
	 */
	public int getOffset() {
		return offset_;
	}

	/**
	 * 
	 * @return the length in words
	 */
	public byte getLength() {
		return length_;
	}

	/**
	 * @return the ordinal of the FRSType
	 */
	public int getRecType() {
		return recType_;
	}

	/**
	 * @return the data_ as bytes
	 */
	public byte[] getDataAsBytes() {
		// Returns the internal array itself, not a copy.
		return data_;
	}

	public FrsTargetDevice getMsgSource() {
		return sourceDevice_;
	}

	/**
	 * @return the data_ as ints or words
	 */
	public int[] getDataAsWords() {

		// Integer division drops any trailing bytes that do not fill a whole word.
		int[] words = new int[data_.length / 4];

		for (int i = 0; i < words.length; ++i) {
			// Rebuilds each word little-endian: bytes 0x44, 0x33, 0x22, 0x11 give 0x11223344.
			words[i] = ((data_[i * 4 + 0] & 0xFF) << 0) | ((data_[i * 4 + 1] & 0xFF) << 8) | ((data_[i * 4 + 2] & 0xFF) << 16) | ((data_[i * 4 + 3] & 0xFF) << 24);
		}

		return words;
	}

	public FrsReadResponseStatus getStatus() {
		return status_;
	}

	/**
	 * Splits each of the first length_ words into four bytes, lowest byte first; words must hold
	 * at least length_ entries and data_ at least length_ * 4 bytes.
	 */
	private void loadData(int[] words) {

		for (int i = 0; i < length_; ++i) {
			data_[i * 4 + 0] = (byte) (words[i] >>> 0);
			data_[i * 4 + 1] = (byte) (words[i] >>> 8);
			data_[i * 4 + 2] = (byte) (words[i] >>> 16);
			data_[i * 4 + 3] = (byte) (words[i] >>> 24);
		}
	}
}
