/*
 * Creates a reset-to-bootloader command on demand, choosing the message type by HID version.
 * FSP16x always sends a dongle reset to destination 1, whatever dest_ holds, while FSP2xx sends a
 * DFU command to dest_. Both carry the same fixed loader key.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDfuCommand;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDongleResetToBoot;
import com.cydezo.jfreespace.outreport.HidOutMsg;

public class ResetToBootloaderEvent extends FspHidEvent
{
	public static final int DONGLE = 1;
	public static final int LOOP = 4;
	
	/**
	 * Passed unchanged as the loader key in both message formats.
	 */
	private static final int KEY = 0x461C5592;
	
	/**
	 * Holds DONGLE (1) unless the int constructor sets it; that constructor accepts any int
	 * without checking.
	 */
	private int dest_;
	
	public ResetToBootloaderEvent()
	{
		super(Event.EventType.GENERIC_OUT_RESET_TO_BOOTLOADER);
		dest_ = DONGLE;
	}

	public ResetToBootloaderEvent(int dest)
	{
		super(Event.EventType.GENERIC_OUT_RESET_TO_BOOTLOADER);
		dest_ = dest;
	}

	@Override
	public HidOutMsg getHidOutMsg( DecoderFactory.HID_MESSAGE_VERSION hidVer ) {
		switch( hidVer ) {
		case FSP16x:
			FreespaceMsgOutDongleResetToBoot msg = new FreespaceMsgOutDongleResetToBoot();
			msg.setDest(DONGLE);
			msg.setLoaderKey(KEY);
			setHidOutMsg(msg);
			return msg;
		case FSP2xx:
			FreespaceMsgOutDfuCommand msg2 = new FreespaceMsgOutDfuCommand();
			msg2.setDest(dest_);
			msg2.setLoaderKeyCommand( KEY );
			setHidOutMsg(msg2);
			return msg2;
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
