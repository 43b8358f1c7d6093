/*
 * Holds four counters from a PER response: a count and three error totals. They come from a
 * decoded message, from a raw int array of report bytes, or from fixed values in the no-argument
 * constructor.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInPerResponse;

public class PerResponseEvent extends FspHidEvent
{
    private final int count_;
    private final int msError_;
    private final int smError_;
    private final int frError_;
    
    public PerResponseEvent(FreespaceMsgInPerResponse perIn)
    {
        super(Event.EventType.PER_RESPONSE);
        setHidInMsg(perIn);
        count_ = perIn.getCount();
        msError_ = perIn.getMsError();
        smError_ = perIn.getSmError();
        frError_ = perIn.getFrError();
    }
    
    public PerResponseEvent(int[] msg)
    {
        super(Event.EventType.PER_RESPONSE);
        // Each counter is four little-endian bytes: the count from indexes 2 to 5 and the errors
        // from 6 to 9, 10 to 13 and 18 to 21. Indexes 14 to 17 are not read, and the array needs
        // at least 22 entries.
        count_ = makeInt(msg[5], msg[4], msg[3], msg[2]);
        msError_ = makeInt(msg[9], msg[8], msg[7], msg[6]);
        smError_ = makeInt(msg[13], msg[12], msg[11], msg[10]);
        frError_ = makeInt(msg[21], msg[20], msg[19], msg[18]);
    }
    
    public PerResponseEvent()
    {
        super(Event.EventType.PER_RESPONSE);
        count_ = 1;
        msError_ = 1;
        smError_ = 2;
        frError_ = 1;
    }
    
    /**
     * Masks each argument to its low byte and places b0 lowest, so 0x12, 0x34, 0x56, 0x78 give
     * 0x12345678. A sign-extended byte such as -1 adds only 0xFF in its slot.
     */
    private int makeInt(int b3, int b2, int b1, int b0)
    {
        int combinedInt = b0 & 0x000000FF; 
        int k = b1 *256 & 0x0000FF00;
        combinedInt += k;
        k = b2 *256 *256 & 0x00FF0000;
        combinedInt += k;
        combinedInt += b3 *256 *256 *256 & 0xFF000000;
        return combinedInt;
    }

    public int getCount() 
    {
        return count_;
    }
    
    public int getMsError() 
    {
        return msError_;
    }

    public int getSmError() 
    {
        return smError_;
    }
    
    public int getFrError() 
    {
        return frError_;
    }
    
    @Override
    public String toString() 
    {
        return getClass().getSimpleName() + ":"; 
    }


}
