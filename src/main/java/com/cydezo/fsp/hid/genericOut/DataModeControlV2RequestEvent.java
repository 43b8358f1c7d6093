package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDataModeControlV2Request;

/* The Data Mode Control Request
 * Byte 0: Mode and Status
        bits 4:3: OutputFormatStatus
            4 = 000
                Output Packet Type set request
            4 = 010
                Output Packet Type request
        bits 1:2: Modules – Disable/Enable/Sleep Modules
            Bits2:1 = 000
                Full Motion  (Mouse and Mouse Enhancements, Body and User Frame, SDA
            Bits2:1 = 001
                Sleep
            Bits2:1 = 010
                Deep Sleep
            Bits2:1 = 011
                Deep Deep Sleep
            Bits2:1 = 100
                Full Motion On – remain in full motion mode
            Bits2:1 = 101
                Notify On
            Others
                Undefined
        bits 0: OperatingStatus
            0= Mode set request
            1= Mode status request

        Byte 1: Packet Select
            0x00
                none
            0x01
                Mouse and Keyboard: Cursor and Mouse, Cursor unit
            0x02
                Body Frame: Cursor and Mouse, Body Frame unit
            0x03
                User Frame: Cursor and Mouse, User Frame
            0x04
                BodyUser: Cursor and Mouse, BodyandUser Frames
            0x05
                DCE Out: Compensated, Filtered Device Control Engine Data Unit
            0x06
                SDA: Device Control Engine and SDA Data Units
            0x07
                SuperSDA: Device Control Engine and SDA super Data Units
            0x08
                MotionEngine Out: Motion Engine Data Unit
            0x09
                Mouse and MotionEngine Out: Cursor and Mouse and Motion Engine
            0x0A-0xFF
                Undefined

    Byte 2 and 3: Format Select
    For future use.  Set to 0x0000 now.
    
    Bitfield Frame Flags
        Bit0: Data frame flags 0
        Bit1: Data frame flags 1
        Bit2: Data frame flags 2
        Bit3: Data frame flags 3
        Bit4: Data frame flags 4
        Bit5: Data frame flags 5
        Bit6: Data frame flags 6
        Bit7: Data frame flags 7
        
 */
public class DataModeControlV2RequestEvent extends FspHidEvent {

    private static final int OPERATING_STATUS_REPORT = 0;
    private static final int OPERATING_STATUS_UPDATE = 1;
    private static final int OUTPUT_STATUS_REPORT = 0;
    /**
     * Value 16 is bit 4 of the mode and status byte.
     */
    private static final int OUTPUT_STATUS_UPDATE = 16;
    /**
     * Mode id is shifted left one bit past the operating status bit, then masked to bits 1 to 3.
     */
    private static final int OPERATING_MODE_SHIFT = 1;
    /**
     * Mask 14 is binary 1110, keeping three mode bits; for example Notify On (5) becomes 5 << 1 =
     * 10.
     */
    private static final int OPERATING_MODE_MASK = 14;
    
    /**
     * These three fields are kept separately so each setter can rebuild the whole mode and status
     * byte by OR-ing them together.
     */
    private int operatingMode_ = 0;
    private int operatingStatus_ = 0;
    private int outputStatus_ = 0;

    public static enum OperatingModeRequested {
        FM(0,"Full Motion"),
        SL(1,"Sleep"),
        DS(2,"Deep Sleep"),
        DDS(3,"Deep Deep Sleep"),
        FMON(4,"Full Motion On"),
        NM(5,"Notify On Motion"),
        UNDEFINED(-1,"UNDEFINED");
        
        private final int id_;
        private final String name_;
        
        OperatingModeRequested(int modeId, String name){
            id_ = modeId;
            name_ = name;
        }
        
        public int getId(){
            return id_;
        }
        
        @Override
        public String toString(){
            return "("+id_+") "+name_;
        }
        /**
         * Returns UNDEFINED for any id not listed, rather than throwing.
         */
        public static OperatingModeRequested getById(int id){
            for(OperatingModeRequested m : OperatingModeRequested.values()){
                if(m.getId() == id){
                    return m;
                }
            }
            return UNDEFINED;
        }
    }
    public static enum PacketSelect {
        NONE(0,"None"),
        MOUSE(1,"Mouse"),
        BODY_FRAME(2,"Body Frame"),
        USER_FRAME(3,"User Frame"),
        BODY_USER_FRAME(4,"BodyUser Frame"),
        DCE(5,"DCE Out"),
        SDA(6,"SDA"),
        SUPER_SDA(7,"SuperSDA"),
        ME_OUT(8,"MotionEngine Out"),
        MOUSE_ME_OUT(9,"Mouse and MotionEngine Out"),
        UNDEFINED(-1,"UNDEFINED");
        
        private final int id_;
        private final String name_;
        
        PacketSelect(int modeId, String name){
            id_ = modeId;
            name_ = name;
        }
        
        public int getId(){
            return id_;
        }
        
        @Override
        public String toString(){
            return "("+id_+") "+name_;
        }
        public static PacketSelect getById(int id){
            for(PacketSelect m : PacketSelect.values()){
                if(m.getId() == id){
                    return m;
                }
            }
            return UNDEFINED;
        }
    }
    public enum RequestType {

        SET("Set"),
        REQUEST("Request");
        private final String toString_;

        RequestType(String toString) {
            toString_ = toString;
        }

        public String toString() {
            return toString_;
        }

    } ;

    /**
     * All fields start at zero, so until a setter runs the mode and status byte holds Full Motion
     * with both status bits clear.
     */
    public DataModeControlV2RequestEvent() {
        super(Event.EventType.GENERIC_OUT_DATA_MODE_CONTROL_REQUEST_V2);
        this.setHidOutMsg(new FreespaceMsgOutDataModeControlV2Request());
    }

    /*
     *  OperatingMode
     * 0= Full Motion
     * 1= Sleep
     * 2= Deep Sleep
     * 3= Deep Deep Sleep
     * 4= Full Motion On
     * 5= Notify on Motion
     * Use this method for programming
     */
    public void setOperatingMode(OperatingModeRequested operatingMode) {
    	// UNDEFINED has id -1, which shifts to all ones and is masked to 14, the same bits as mode
    	// 7.
    	operatingMode_ = ( operatingMode.getId() << OPERATING_MODE_SHIFT ) & OPERATING_MODE_MASK; 
        ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setModeAndStatus( outputStatus_ | operatingMode_ | operatingStatus_);
    }
    /* This method offers a more standardized way to send PacketSelect request
     *  Packet Select
     * 0x00 none
     * 0x01 Mouse and Keyboard: Cursor and Mouse, Cursor unit
     * 0x02 Body Frame: Cursor and Mouse, Body Frame unit
     * 0x03 User Frame: Cursor and Mouse, User Frame
     * 0x04 BodyUser: Cursor and Mouse, BodyandUser Frames
     * 0x05 DCE Out: Compensated, Filtered Device Control Engine Data Unit
     * 0x06 SDA: Device Control Engine and SDA Data Units
     * 0x07 SuperSDA: Device Control Engine and SDA super Data Units
     * 0x08 MotionEngine Out: Motion Engine Data Unit
     * 0x09 Mouse and MotionEngine Out: Cursor and Mouse and Motion Engine
     * 0x0A-0xFF Undefined
     */
    public void setPacketSelect(PacketSelect packetSelect){
        ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setPacketSelect( packetSelect.getId() );
    }
    /**
     * SET clears bit 0 and REQUEST sets it; the constant names are reversed relative to that
     * meaning.
     */
    public void setModeType(RequestType mode) {
    	switch (mode) {
    	case SET: operatingStatus_ = OPERATING_STATUS_REPORT; break;
    	case REQUEST: operatingStatus_ = OPERATING_STATUS_UPDATE; break;
    	}
        ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setModeAndStatus( outputStatus_ | operatingMode_ | operatingStatus_);
    }

    /**
     * SET clears bit 4 and REQUEST sets it to 16.
     */
    public void setPacketType(RequestType packet) {
    	switch (packet) {
    	case SET: outputStatus_ = OUTPUT_STATUS_REPORT; break;
    	case REQUEST: outputStatus_ = OUTPUT_STATUS_UPDATE; break;
    	}
        ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setModeAndStatus( outputStatus_ | operatingMode_ | operatingStatus_);
    }
    
    /**
     * The value is passed through unchanged.
     */
    public void setFormatSelect(int formatSelect)
    {
        ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setFormatSelect( formatSelect );
    }
    
    /*
     *  Frame_flags doesn't have any defined functionality yet and 
     *  currently you can use it to mask 'frame flags' for each bit.
     *   * Bit0: Data frame flags 0
        * Bit1: Data frame flags 1
        * Bit2: Data frame flags 2
        * Bit3: Data frame flags 3
        * Bit4: Data frame flags 4
        * Bit5: Data frame flags 5
        * Bit6: Data frame flags 6
        * Bit7: Data frame flags 7.
     */
    public void setFf(int flag, boolean enable)
    {
        // Flags outside 0 to 7 are silently ignored.
        switch(flag)
        {
            case 0:
                ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setFf0( enable );
                break;
            case 1:
                ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setFf1( enable );
                break;
            case 2:
                ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setFf2( enable );
                break;
            case 3:
                ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setFf3( enable );
                break;
            case 4:
                ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setFf4( enable );
                break;
            case 5:
                ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setFf5( enable );
                break;
            case 6:
                ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setFf6( enable );
                break;
            case 7:
                ((FreespaceMsgOutDataModeControlV2Request) getHidOutMsg(null)).setFf7( enable );
                break;  
        }
    }
}
