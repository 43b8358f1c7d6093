/*
 * Builds an FRS request event that holds two encodings of the same request, one for each HID
 * message version, and getHidOutMsg picks between them by the caller's version. Each constructor
 * fills a version-2 message whose destination is DONGLE_DEST_ADDR for the dongle target and
 * LOOP_DEST_ADDR for the loop and eflash targets. It also fills a target-specific version-1
 * message with the same fields. The three constructors cover read or write requests chosen by
 * FrsReqType, reads with a caller-chosen block size, and writes of one 32-bit data word.
 */
package com.cydezo.fsp.hid.genericOut.frs;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.dodonpa.frs.FrsRecordType;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSDongleReadRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSDongleWriteData;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSDongleWriteRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSEFlashReadRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSEFlashWriteData;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSEFlashWriteRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSLoopReadRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSLoopWriteData;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSLoopWriteRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSReadRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSWriteData;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSWriteRequest;
import com.cydezo.jfreespace.outreport.HidOutMsg;

public class FrsRequestEvent extends FspHidEvent
{
	public static enum FrsReqType
	{
		READ,
		WRITE
	};

	/**
	 * Version-1 message, returned for FSP16x. Its class depends on both the request kind and the
	 * target.
	 */
	private HidOutMsg msgV1_;
	/**
	 * Version-2 message, returned for FSP2xx. Its class depends only on the request kind; the
	 * target is carried only through setDest.
	 */
	private HidOutMsg msgV2_;

	/**
	 * Little-endian copy of the data word from the three-argument constructor; null for the other
	 * constructors.
	 */
	private final byte[] data_;

	private static final int LOOP_DEST_ADDR =0x4;
	private static final int DONGLE_DEST_ADDR =0x1;

	/**
	 * offsetLen means a read offset for READ and a record length for WRITE. Both kinds use the
	 * same target-to-destination mapping.
	 */
	public FrsRequestEvent(FrsTargetDevice target, FrsReqType reqType, int offsetLen, FrsRecordType recordType)
	{
		super(Event.EventType.FRS_REQ);
		data_ = null;
		switch(reqType)
		{
			case READ:
				{
					FreespaceMsgOutFRSReadRequest msgV2R = new FreespaceMsgOutFRSReadRequest();
					// READ requests built here always use block size 0; the four-argument
					// constructor lets the caller choose it.
					msgV2R.setBlockSize(0);
					msgV2R.setFRStype(recordType.toInt());
					msgV2R.setReadOffset(offsetLen);

					switch (target)
					{
						case DONGLE:
						{
							// read dongle V2 version
							msgV2R.setDest(DONGLE_DEST_ADDR);

							FreespaceMsgOutFRSDongleReadRequest msgV1RD = new FreespaceMsgOutFRSDongleReadRequest();
							msgV1RD.setBlockSize(0);
							msgV1RD.setFRStype(recordType.toInt());
							// The same offsetLen fills the version-2 read offset and the version-1
							// word offset.
							msgV1RD.setWordOffset(offsetLen);
							msgV1_ = msgV1RD;
							break;
						}
						case LOOP:
						{
							// read McRf
							msgV2R.setDest(LOOP_DEST_ADDR);

							FreespaceMsgOutFRSLoopReadRequest msgV1RL = new FreespaceMsgOutFRSLoopReadRequest();
							msgV1RL.setBlockSize(0);
							msgV1RL.setFRStype(recordType.toInt());
							msgV1RL.setWordOffset(offsetLen);
							msgV1_ = msgV1RL;
							break;
						}
						// EFLASH shares the loop destination in version 2, so only the version-1
						// message class tells it apart from LOOP.
						case EFLASH:
						{
							// read eflash
							msgV2R.setDest(LOOP_DEST_ADDR);

							FreespaceMsgOutFRSEFlashReadRequest msgV1RE = new FreespaceMsgOutFRSEFlashReadRequest();
							msgV1RE.setBlockSize(0);
							msgV1RE.setFRStype(recordType.toInt());
							msgV1RE.setWordOffset(offsetLen);
							msgV1_ = msgV1RE;
							break;
						}

					}

					msgV2_ = msgV2R;

					break;
				}
			case WRITE:
				{
					FreespaceMsgOutFRSWriteRequest msgV2W = new FreespaceMsgOutFRSWriteRequest();
					msgV2W.setFRStype(recordType.toInt());
					// For writes offsetLen is the record length, and the version-1 write request
					// below gets the same length.
					msgV2W.setLength(offsetLen);

					switch (target)
					{
						case DONGLE:
						{
							// write dongle
							msgV2W.setDest(DONGLE_DEST_ADDR);

							FreespaceMsgOutFRSDongleWriteRequest msgV1WD = new FreespaceMsgOutFRSDongleWriteRequest();
							msgV1WD.setFRStype(recordType.toInt());
							msgV1WD.setLength(offsetLen);
							msgV1_ = msgV1WD;
							break;
						}
						case LOOP:
						{
							// write McRf
							msgV2W.setDest(LOOP_DEST_ADDR);

							FreespaceMsgOutFRSLoopWriteRequest msgV1WL = new FreespaceMsgOutFRSLoopWriteRequest();
							msgV1WL.setFRStype(recordType.toInt());
							msgV1WL.setLength(offsetLen);
							msgV1_ = msgV1WL;
							break;
						}
						case EFLASH:
						{
							// write eflash
							msgV2W.setDest(LOOP_DEST_ADDR);

							FreespaceMsgOutFRSEFlashWriteRequest msgV1WE = new FreespaceMsgOutFRSEFlashWriteRequest();
							msgV1WE.setFRStype(recordType.toInt());
							msgV1WE.setLength(offsetLen);
							msgV1_ = msgV1WE;

							break;
						}
					}

					msgV2_ = msgV2W;

					break;
				}

			default:
		break;
		}
	}

	/**
	 * Read request in which blocksize goes to both the version-2 and the version-1 message;
	 * otherwise it matches the READ branch of the first constructor.
	 */
	public FrsRequestEvent(FrsTargetDevice target, int offsetLen, FrsRecordType recordType, int blocksize)
	{
		super(Event.EventType.FRS_REQ);
		data_ = null;

		FreespaceMsgOutFRSReadRequest msgV2R = new FreespaceMsgOutFRSReadRequest();
		msgV2R.setBlockSize(blocksize);
		msgV2R.setFRStype(recordType.toInt());
		msgV2R.setReadOffset(offsetLen);

		switch (target)
		{
			case DONGLE:
			{
				// read dongle V2 version
				msgV2R.setDest(DONGLE_DEST_ADDR);

				FreespaceMsgOutFRSDongleReadRequest msgV1RD = new FreespaceMsgOutFRSDongleReadRequest();
				msgV1RD.setBlockSize(blocksize);
				msgV1RD.setFRStype(recordType.toInt());
				msgV1RD.setWordOffset(offsetLen);
				msgV1_ = msgV1RD;
				break;
			}
			case LOOP:
			{
				// read McRf
				msgV2R.setDest(LOOP_DEST_ADDR);

				FreespaceMsgOutFRSLoopReadRequest msgV1RL = new FreespaceMsgOutFRSLoopReadRequest();
				msgV1RL.setBlockSize(blocksize);
				msgV1RL.setFRStype(recordType.toInt());
				msgV1RL.setWordOffset(offsetLen);
				msgV1_ = msgV1RL;
				break;
			}
			case EFLASH:
			{
				// read eflash
				msgV2R.setDest(LOOP_DEST_ADDR);

				FreespaceMsgOutFRSEFlashReadRequest msgV1RE = new FreespaceMsgOutFRSEFlashReadRequest();
				msgV1RE.setBlockSize(blocksize);
				msgV1RE.setFRStype(recordType.toInt());
				msgV1RE.setWordOffset(offsetLen);
				msgV1_ = msgV1RE;
				break;
			}

		}

		msgV2_ = msgV2R;
	}

	public FrsRequestEvent(FrsTargetDevice target, int offset, int data)
	{
		super(Event.EventType.FRS_REQ);
		data_ = new byte[4];
		// Splits the word low byte first, so 0x12345678 gives 0x78, 0x56, 0x34, 0x12. The byte
		// cast keeps only the low 8 bits, so the sign extension of the top byte's shift does not
		// matter; 0x80000000 still yields 0x80.
		data_[0] = (byte) (data & 0xFF);
		data_[1] = (byte) ((data & 0xFF00) >> 8);
		data_[2] = (byte) ((data & 0xFF0000) >> 16);
		data_[3] = (byte) ((data & 0xFF000000) >> 24);

		FreespaceMsgOutFRSWriteData msgV2WD = new FreespaceMsgOutFRSWriteData();
		// Both message versions receive the whole int rather than data_, and offset is a word
		// offset for each.
		msgV2WD.setData(data);
		msgV2WD.setWordOffset(offset);

		switch (target)
		{
			case DONGLE:
			{
				// write dongle V2 version
				msgV2WD.setDest(DONGLE_DEST_ADDR);
				FreespaceMsgOutFRSDongleWriteData msgV1DWD = new FreespaceMsgOutFRSDongleWriteData();
				msgV1DWD.setData(data);
				msgV1DWD.setWordOffset(offset);
				msgV1_ = msgV1DWD;
				break;
			}
			case LOOP:
			{
				msgV2WD.setDest(LOOP_DEST_ADDR);

				FreespaceMsgOutFRSLoopWriteData msgV1WDL = new FreespaceMsgOutFRSLoopWriteData();
				msgV1WDL.setData(data);
				msgV1WDL.setWordOffset(offset);
				msgV1_ = msgV1WDL;
				break;
			}

			case EFLASH:
			{
				msgV2WD.setDest(LOOP_DEST_ADDR);
				FreespaceMsgOutFRSEFlashWriteData msgV1WDE = new FreespaceMsgOutFRSEFlashWriteData();
				msgV1WDE.setData(data);
				msgV1WDE.setWordOffset(offset);
				msgV1_ = msgV1WDE;
				break;
			}
		}

		msgV2_ = msgV2WD;
	}

	@Override
	public HidOutMsg getHidOutMsg(DecoderFactory.HID_MESSAGE_VERSION hidVer)
	{
		// Picks the stored message by HID version; any version other than FSP16x or FSP2xx returns
		// null.
		switch (hidVer)
		{
			case FSP16x: return msgV1_;
			case FSP2xx: return msgV2_;
			default: return null;
		}
	}
}
