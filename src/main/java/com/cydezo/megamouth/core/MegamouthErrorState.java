/*
 * Error state that, on entry, flags every device in the context's deviceUnderTestCollection with
 * TEST_STATION_ERROR and empties the collection, then returns the normal transition.
 */
package com.cydezo.megamouth.core;

import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.megamouth.core.status.CauseCode;

import java.util.logging.Level;

/**
 *
 * Error state for Megamouth STMs
 * 
 */
public class MegamouthErrorState extends FsmBaseState {

    public MegamouthErrorState() {
    }

    @Override
    public FsmTransition onEnter(final FsmContextInterface context) {
        DeviceUnderTestCollection devices = (DeviceUnderTestCollection)context.getObject(
                "deviceUnderTestCollection");
        if (devices == null) {
            // With no collection in the context, only a severe message is logged, with arguments
            // -1 and 0.
            getContext().log(Level.SEVERE, "smts.loadDevice.minDevices", new Object[] { Integer.valueOf(-1), Integer.valueOf(0)});
        }
        else {
            for (DeviceUnderTest device: devices.values()) {
                device.addCause(CauseCode.TEST_STATION_ERROR);
            }
            devices.clear();
        }
        return FsmTransition.Normal;
    }
}
