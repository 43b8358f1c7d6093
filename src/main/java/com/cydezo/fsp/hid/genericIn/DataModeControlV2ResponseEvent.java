/*
 * Decodes a version-2 data-mode control response into the requested and actual operating modes,
 * the packet and format selections, and eight flags. The constructor extracts plain ints from the
 * message once. The getters map those ints to enum constants only when called, using this file's
 * OperatingModeActual for the actual mode and the request event's enums for the requested mode and
 * packet select.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDataModeControlV2Response;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class DataModeControlV2ResponseEvent extends FspHidEvent{

	//=========================================================================
	// S U B - C L A S S E S
	//=========================================================================
	public enum OperatingModeActual{
		/**
		 * Ids match the three-bit actual-mode field; field values 6 and 7 have no constant and map
		 * to UNDEFINED, whose -1 no field value can produce.
		 */
		FM(0, "Full Motion"),
		WOM(1, "Wake On Motion"),
		PARK(2, "Park"),
		SLEEP(3, "Sleep"),
		DEEP_SLEEP(4, "Deep Sleep"),
		NM(5, "Notify On Motion"),
		UNDEFINED(-1, "UNDEFINED");
		
		private final int id_;
		private final String name_;
		
		private OperatingModeActual(int modeId, String name){
			id_ = modeId;
			name_ = name;
		}
		
		public int getId(){
			return id_;
		}
		
		@Override
		public String toString(){
			// Gives, for example, "(3) Sleep".
			return "(" + id_ + ") " + name_;
		}
		
		/**
		 * Linear search by id; an id with no constant returns UNDEFINED rather than null.
		 */
		public static OperatingModeActual getById(int id){
			for(OperatingModeActual mode : OperatingModeActual.values()){
				if(mode.getId() ==  id){
					return mode;
				}
			}
			return UNDEFINED;
		}
	}
	
	//=========================================================================
	// S T A T I C    V A R I A B L E S
	//=========================================================================
	private static final int OPERATING_STATUS_SHIFT = 0;
	private static final int OPERATING_STATUS_MASK = 0x01;
	
	private static final int OUTPUT_STATUS_SHIFT    = 0x04;
	private static final int OUTPUT_STATUS_MASK     = 0x10;
	
	private static final int OPERATING_MODE_REQUESTED_SHIFT = 0x01;
	private static final int OPERATING_MODE_REQUESTED_MASK = 0x0E;
	
	private static final int OPERATING_MODE_ACTUAL_SHIFT = 0x05;
	/**
	 * Mask 0xE0 keeps bits 5 to 7, and shifting right by 5 leaves 0 to 7; for 0xE0 itself that is
	 * 7, which getById maps to UNDEFINED.
	 */
	private static final int OPERATING_MODE_ACTUAL_MASK = 0xE0;
	
	
	//=========================================================================
	// M E M B E R   S T O R A G E
	//=========================================================================
	private final int operatingModeRequested_;
	private final int operatingModeActual_;
	private final int packetSelect_;
	private final int formatSelect_;
	private final boolean[] ff_;
	
	//=========================================================================
	// C O N S T R U C T O R
	//=========================================================================
	public DataModeControlV2ResponseEvent(HidInMsg msgIn) {
		super(EventType.GENERIC_IN_DATA_MODE_CONTROL_RESPONSE_V2);
		setHidInMsg(msgIn);
		
		FreespaceMsgInDataModeControlV2Response msg = (FreespaceMsgInDataModeControlV2Response)msgIn;
		// Bits 1 to 3 give the requested mode and bits 5 to 7 the actual mode; 0x6A gives
		// requested 5 and actual 3.
		operatingModeRequested_ = (msg.getModeAndStatus() & OPERATING_MODE_REQUESTED_MASK) >> OPERATING_MODE_REQUESTED_SHIFT;
		operatingModeActual_ = (msg.getModeAndStatus() & OPERATING_MODE_ACTUAL_MASK) >> OPERATING_MODE_ACTUAL_SHIFT;
		packetSelect_ = msg.getPacketSelect();
		formatSelect_ = msg.getFormatSelect();
		// Index i holds flag ff i, read once here, so isFfSet(3) returns what getFf3 gave at
		// construction.
		ff_ = new boolean[8];
		ff_[0] = msg.getFf0();
		ff_[1] = msg.getFf1();
		ff_[2] = msg.getFf2();
		ff_[3] = msg.getFf3();
		ff_[4] = msg.getFf4();
		ff_[5] = msg.getFf5();
		ff_[6] = msg.getFf6();
		ff_[7] = msg.getFf7();
	}
	
	//=========================================================================
	// M E T H O D S
	//=========================================================================
	public DataModeControlV2RequestEvent.OperatingModeRequested getOperatingModeRequested(){
		// The three-bit requested field yields 0 to 7, and the request event's enum decides which
		// constant that becomes.
		return DataModeControlV2RequestEvent.OperatingModeRequested.getById(operatingModeRequested_);
	}
	
	public OperatingModeActual getOperatingModeActual(){
		// Example: an actual field of 3 gives SLEEP, and one of 6 gives UNDEFINED.
		return OperatingModeActual.getById(operatingModeActual_);
	}
	
	public DataModeControlV2RequestEvent.PacketSelect getPacketSelect(){
		return DataModeControlV2RequestEvent.PacketSelect.getById(packetSelect_);
	}
	
	public int getFormatSelect(){
		return formatSelect_;
	}
	
	/**
	 * flag must be 0 to 7; other values throw ArrayIndexOutOfBoundsException.
	 */
	public boolean isFfSet(int flag){
		return ff_[flag];
	}
}
