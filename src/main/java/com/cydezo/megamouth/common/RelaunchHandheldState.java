/*
 * Switches every passed device under test into the SL operating mode over HID, pauses briefly,
 * then sends each passed device a DFU launch command aimed at the handheld. Both loops walk the
 * same device collection taken from the FSM context, so the same devices get both commands, and
 * always in that order.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.FsmBaseState;

public class RelaunchHandheldState extends FsmBaseState
{
    @Override
    protected FsmTransition onEnter(FsmContextInterface context)
    {
        setContext(context);

        // The collection is looked up through getContext after setContext, so the lookup uses the
        // context handed to this entry.
        DeviceUnderTestCollection devices = 
        		(DeviceUnderTestCollection) getContext().getObject("deviceUnderTestCollection");
        
        // First, change the data mode of all passed handhelds
        for (DeviceUnderTest dev: devices.values())
        {
        	if (dev.isPassed())
        	{        		
        		DataModeControlV2RequestEvent mode2 = new DataModeControlV2RequestEvent();
        		mode2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
        		mode2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.SL);
        		mode2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
        		mode2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.NONE);
        		dev.sendEvent(mode2);
        	}
        }

        // let's wait for 100ms for the handheld to enter the data mode
        try
		{
			// Gives the mode change time to take effect before the launch command is sent; an
			// interrupt only cuts the wait short.
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
		}
		
        // Now relaunch all passed units
		for (DeviceUnderTest dev: devices.values())
        {
        	if (dev.isPassed())
        	{        	
	        	dev.sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.LAUNCH, HCommTarget.Handheld));
        	}
        }
        
        // Finishes during entry without waiting for any event.
        return FsmTransition.Normal;
    }
}
