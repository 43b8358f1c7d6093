/*
 * Builds a parameter read or write request at the given address. The two-argument constructor
 * reads, with command 0 and value 0, and the three-argument one writes the given value. In both,
 * the device byte picks the device field and the destination address together.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutParameterRequest;

public class ParameterRequestEvent extends FspHidEvent
{
    public static final byte DEV_DONGLE = 0;
    public static final byte DEV_LOOP = 1;

    public static final int HIC_FSM_ADDR = 0x38;
    public static final int FSM_USER_FRAME = 0x08;
    public static final int FSM_PTR_RSP = 0x04;
    public static final int FSM_ORIENT_COMP = 0x02;
    public static final int FSM_TREMOR = 0x01;
    /**
     * Equals FSM_PTR_RSP | FSM_ORIENT_COMP | FSM_TREMOR, that is 0x04 | 0x02 | 0x01 = 0x07.
     */
    public static final int FSM_DEFAULT = 0x07;

    private final static int LOOP_DEST_ADDR = 4;
    private final static int DONGLE_DEST_ADDR = 1;

    private final static byte CMD_READ = 0x00;
    private final static byte CMD_WRITE = 0x01;

    public ParameterRequestEvent(byte dev, int address)
    {
        super(Event.EventType.GENERIC_OUT_PARAMETER_REQUEST);
        FreespaceMsgOutParameterRequest msg = new FreespaceMsgOutParameterRequest();
        msg.setCommand(CMD_READ);
        msg.setAddress(address);
        msg.setValue(0);
        // Only DEV_DONGLE (0) selects device 0 and destination 1; any other byte, not just
        // DEV_LOOP, falls through to device 1 and destination 4.
        if (dev == DEV_DONGLE)
        {
            msg.setDevice(DEV_DONGLE);
            msg.setDest(DONGLE_DEST_ADDR);
        }
        else
        {
            msg.setDevice(DEV_LOOP);
            msg.setDest(LOOP_DEST_ADDR);
        }
        setHidOutMsg(msg);
    }

    public ParameterRequestEvent(byte dev, int address, int value)
    {
        super(Event.EventType.GENERIC_OUT_PARAMETER_REQUEST);
        FreespaceMsgOutParameterRequest msg = new FreespaceMsgOutParameterRequest();
        // Routes the same way as the read constructor; only the command and the value differ.
        msg.setCommand(CMD_WRITE);
        msg.setAddress(address);
        msg.setValue(value);
        if (dev == DEV_DONGLE)
        {
            msg.setDevice(DEV_DONGLE);
            msg.setDest(DONGLE_DEST_ADDR);
        }
        else
        {
            msg.setDevice(DEV_LOOP);
            msg.setDest(LOOP_DEST_ADDR);
        }
        setHidOutMsg(msg);
    }
}
