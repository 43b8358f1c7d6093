/*
 * Holds a data-mode byte, either given raw or rebuilt from a response message's flags, together
 * with the HID message version it came with; each boolean getter tests one DataModeBits bit of
 * that byte.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.fsp.hid.DataModeBits;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDataModeResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class DataModeResponseEvent extends FspHidEvent{
	
	private final byte dataMode_;
	private final DecoderFactory.HID_MESSAGE_VERSION hidVer_;
	
	public DataModeResponseEvent(byte dataMode) {
		super(EventType.GENERIC_IN_DATA_MODE_RESPONSE);
		dataMode_ = dataMode;
		// A raw byte carries no version, so this path always records FSP16x.
		hidVer_ = DecoderFactory.HID_MESSAGE_VERSION.FSP16x;
	}
	
	public DataModeResponseEvent(HidInMsg msgIn, DecoderFactory.HID_MESSAGE_VERSION hidVer) {
        super(EventType.GENERIC_IN_DATA_MODE_RESPONSE);
        super.setHidInMsg(msgIn);
        FreespaceMsgInDataModeResponse msg = (FreespaceMsgInDataModeResponse)msgIn;
        // Each flag lands on its DataModeBits position; body motion and mouse movement both true
        // give 0x01 | 0x08 = 0x09.
        final int bit0 = (msg.getEnableBodyMotion()     ? 1 : 0) << 0;
        final int bit1 = (msg.getEnableUserPosition()   ? 1 : 0) << 1;
        final int bit2 = (msg.getInhibitPowerManager()  ? 1 : 0) << 2;
        final int bit3 = (msg.getEnableMouseMovement()  ? 1 : 0) << 3;
        final int bit4 = (msg.getDisableFreespace()     ? 1 : 0) << 4;
        final int bit5 = (msg.getSDA()                  ? 1 : 0) << 5;
        final int bit6 = (msg.getAggregate()            ? 1 : 0) << 6;
        // Only bits 0 to 6 are combined, so on this path getStatus is always false.
        final int bit7 = bit0 | bit1 | bit2 | bit3 | bit4 | bit5 | bit6;
        dataMode_ = (byte)(bit7 & 0xFF);
        hidVer_ = hidVer;
    }

	/**
	 * The byte is signed, so a value with bit 7 set reads as negative.
	 */
	public byte getDataMode(){
		return dataMode_;
	}
	
	public DecoderFactory.HID_MESSAGE_VERSION getHidVer(){
	    return hidVer_;
	}
	
	public boolean getUserFrame(){
		return (0 != (dataMode_ & DataModeBits.USER_FRAME_BIT.getByte()));
	}
	
	public boolean getBodyFrame(){
		return (0 != (dataMode_ & DataModeBits.BODY_FRAME_BIT.getByte()));
	}
	
	public boolean getInhibitPwrMgr(){
		return (0 != (dataMode_ & DataModeBits.INHIBIT_PWR_MGR_BIT.getByte()));
	}
	
	public boolean getMouse(){
		return (0 != (dataMode_ & DataModeBits.MOUSE_BIT.getByte()));
	}
	
	public boolean getFsDisable(){
		return (0 != (dataMode_ & DataModeBits.FS_DISABLE_BIT.getByte()));
	}
	
	public boolean getSda(){
		return (0 != (dataMode_ & DataModeBits.SDA_BIT.getByte()));
	}
	
	public boolean getAggregate(){
		return (0 != (dataMode_ & DataModeBits.AGGREGATE_BIT.getByte()));
	}
	
	public boolean getStatus(){
	    // Both operands widen to int with sign, so the high bit still matches: 0x80 becomes -128
	    // on each side and the AND is non-zero.
	    return (0 != (dataMode_ & DataModeBits.STATUS_BIT.getByte()));
	}
	
	@Override
	public String toString(){
		// Example: 0x09 prints "DataModeResponseEvent:BODY_FRAME_BIT,MOUSE_BIT".
		return getClass().getSimpleName() + ":" + DataModeBits.getBits(dataMode_);
	}
}
