/*
 * Builds both LED set request formats at construction and hands out one of them per HID version.
 * LED_ID gives each LED a destination and a per-format index, and LED_ENABLE gives the raw on/off
 * byte that both formats share. The FSP16x message selects the LED by the constant's ordinal and
 * sets no destination. The FSP2xx message uses the stored LED index and destination.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutLEDSetRequest;
import com.cydezo.jfreespace.outreport.HidOutMsg;

public class SetLedEvent extends FspHidEvent
{
    private static final int DONGLE_DEST_ADDR = 1;
    private static final int LOOP_DEST_ADDR = 4;

    /**
     * Constants are matched to LEDs in two ways: by ordinal for FSP16x and by the led value for
     * FSP2xx. Inserting or reordering constants therefore changes what FSP16x messages select.
     * Several constants share a led value, such as GREEN_ALL and FTA_Green.
     */
    public enum LED_ID
    {
        GREEN_ALL(DONGLE_DEST_ADDR, 1),
        RED_ALL(DONGLE_DEST_ADDR, 3),
        YELLOW_ALL(DONGLE_DEST_ADDR, 2),
        BLUE_ALL(DONGLE_DEST_ADDR, 0),
        FTA_Green(DONGLE_DEST_ADDR, 1),
        FTA_Red(DONGLE_DEST_ADDR, 3),
        S2U_Yellow(DONGLE_DEST_ADDR, 2),
        S2U_Blue(DONGLE_DEST_ADDR, 0),
        FSP_LED0(LOOP_DEST_ADDR, 0),
        FSP_LED1(LOOP_DEST_ADDR, 1),
        FSP_LED2(LOOP_DEST_ADDR, 2),
        RFT_A(DONGLE_DEST_ADDR, 2),
        RFT_B(DONGLE_DEST_ADDR, 3),
        /**
         * The MASK constants hold the single bits 1, 2, 4 and 8 rather than the indexes 0 to 2.
         */
        FSP_LED0_MASK(LOOP_DEST_ADDR, 1),
        FSP_LED1_MASK(LOOP_DEST_ADDR, 2),
        FSP_LED2_MASK(LOOP_DEST_ADDR, 4),
        FSP_LED3_MASK(LOOP_DEST_ADDR, 8);

        private int dest_ = DONGLE_DEST_ADDR;
        private int led_ = 0;

        private LED_ID(int dest, int led)
        {
            dest_ = dest;
            led_ = led;
        }

        public int getDest()
        {
            return dest_;
        }
        
        public int getLed()
        {
        	return led_;
        }
    }

    public enum LED_ENABLE
    {
        OFF((byte) 0),
        ON((byte) 1),
        RELEASE((byte) 2),
        /**
         * CAUSE0 to CAUSE2 reuse the raw values 0, 1 and 2, so CAUSE1 sends the same byte as ON.
         */
        CAUSE0( (byte) 0 ),
        CAUSE1( (byte) 1 ),
        CAUSE2( (byte) 2 );

        private byte raw_;

        private LED_ENABLE(byte raw)
        {
            raw_ = raw;
        }

        public byte getRaw()
        {
            return raw_;
        }
    }
    
    /**
     * Both messages live as long as the event and are returned as they are, not rebuilt on each
     * call.
     */
    private FreespaceMsgOutLEDSetRequest hidOutMsgV1_ = null;
    private FreespaceMsgOutLEDSetRequest hidOutMsgV2_ = null;

    public SetLedEvent(LED_ID id, LED_ENABLE enable)
    {
        super(Event.EventType.GENERIC_OUT_SET_LED);
        
        hidOutMsgV1_ = new FreespaceMsgOutLEDSetRequest();
        hidOutMsgV1_.setOnOff(enable.getRaw());
        // For example, RED_ALL gives ordinal 1 here, but led 3 with destination 1 below.
        hidOutMsgV1_.setSelectLED(id.ordinal()); // 0 GREEN, 1 RED, 2 YELLOW, 3 BLUE.

        hidOutMsgV2_ = new FreespaceMsgOutLEDSetRequest();
        hidOutMsgV2_.setOnOff(enable.getRaw());
        hidOutMsgV2_.setSelectLED(id.getLed());
        hidOutMsgV2_.setDest(id.getDest()); // 1 DONGLE, 4 LOOP
    }
    
    /**
     * Returns the message built for the given HID message version,
     * or null for an unsupported version.
     */
    @Override
    public HidOutMsg getHidOutMsg( DecoderFactory.HID_MESSAGE_VERSION hidVer ) {
    	switch( hidVer ) {
    	case FSP16x:
    		return hidOutMsgV1_;
    	case FSP2xx:
    		return hidOutMsgV2_;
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
