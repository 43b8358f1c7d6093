/*
 * Names the eight single-bit flags of a data-mode byte, bit 0 through bit 7, and renders any byte
 * as the comma-separated names of its set flags.
 */
package com.cydezo.fsp.hid;

public enum DataModeBits {
	BODY_FRAME_BIT((byte)0x01)     , // bit 0
	USER_FRAME_BIT((byte)0x02)     , // bit 1
	INHIBIT_PWR_MGR_BIT((byte)0x04), // bit 2
	MOUSE_BIT((byte)0x08)          , // bit 3
	FS_DISABLE_BIT((byte)0x10)     , // bit 4
	SDA_BIT((byte)0x20)            , // bit 5
	AGGREGATE_BIT((byte)0x40)      , // bit 6
	STATUS_BIT((byte)0x80);          // bit 7
	
	private final byte byte_;
	
	DataModeBits(byte _byte){
		byte_ = _byte;
	}
	
	public byte getByte(){
		return byte_;
	}
	
	/**
	 * Walks the constants in declaration order, so 0x09 gives "BODY_FRAME_BIT,MOUSE_BIT" and zero
	 * gives an empty string.
	 */
	public static String getBits(byte bits){
		StringBuffer buf = new StringBuffer();
		for(DataModeBits dmb : DataModeBits.values()){
			byte b = (byte) (dmb.getByte() & bits);
			if(b != 0){
				buf.append(dmb.toString() + ",");
			}
		}
		if(buf.length() > 0 && buf.charAt(buf.length()-1) == ','){
			buf.deleteCharAt(buf.length()-1);
		}
		return buf.toString();
	}
}
