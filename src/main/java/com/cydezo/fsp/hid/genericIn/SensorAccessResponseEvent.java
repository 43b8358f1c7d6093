/*
 * Wraps a sensor register access response as an event with flags, device, register and read-data
 * words, all taken from the decoded message at construction.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInSensorAccessResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class SensorAccessResponseEvent extends FspHidEvent
{
    private final int flags_;
    private final int device_;
    private final int reg_;
    private final int[] readData_;
    
    public SensorAccessResponseEvent(HidInMsg msgIn)
    {
        super(Event.EventType.GENERIC_IN_SENSOR_ACCESS_RESPONSE);
        setHidInMsg(msgIn);
        FreespaceMsgInSensorAccessResponse msg = (FreespaceMsgInSensorAccessResponse) msgIn;
        flags_ = msg.getFlags();
        device_ = msg.getDevice();
        reg_ = msg.getReg();
        readData_ = msg.getReadData();
        
    }
    
    public int getFlags() 
    {
        return flags_;
    }

    public int getDevice() 
    {
        return device_;
    }

    public int getReg() 
    {
        return reg_;
    }

    public int[] getReadData() 
    {
        // Returns the held array itself, so a caller's changes to it also show in toString.
        return readData_;
    }
    
    @Override
    public String toString() 
    {
        String s = "Flags: " + Integer.toHexString(flags_) + ", Device:" + Integer.toHexString(device_) + ", Reg: " + Integer.toHexString(reg_);
        s += ", Read data: ";
        // Bits 1 and 2 of flags give len, and len + 1 entries are printed, the last without a
        // trailing comma. For example, flags 0x04 gives len 2 and prints readData_[0] to [2], so
        // readData_ must hold at least len + 1 entries.
        int len = (flags_ >> 1) & 3;
        for (int i = 0; i < len; i++) 
        {
        	s += Integer.toHexString(readData_[i]) + ", ";
        }
        s += Integer.toHexString(readData_[len]);
        return s;
    }

}
