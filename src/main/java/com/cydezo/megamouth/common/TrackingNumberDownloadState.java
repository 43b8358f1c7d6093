/*
 * Queues serialization records on each passed device, built from the device's tracking number and
 * a network ID computed by NetworkId. The whole state is skipped when the serialize property is
 * false, and the state fails if the network ID table cannot be loaded. All work happens in
 * fsmEnter, which always returns a transition.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;

import java.util.logging.Level;

public class TrackingNumberDownloadState implements FsmStateInterface
{
    private static final String NET_ID_NOT_FOUND_MSG = "cts.trackingNumber.failLoadNetId";
    private static final String ENABLE_STATE = "cts.trackingNumberDownload.serialize";
    private static final String USE_NET_ID    = "cts.trackingNumberDownload.useNetworkId";
    private static final String MODIFY_NET_ID = "common.trackingNumberDownload.modifyNetId";

    private static final boolean DEFAULT_ENABLE_STATE = true;
    private static final boolean DEFAULT_USE_NET_ID = true;

    @Override
    public FsmTransition fsmEnter(FsmContextInterface context) {
        boolean serialize = context.getProperties().getPropertyBoolean(ENABLE_STATE, DEFAULT_ENABLE_STATE);
        if(!serialize)
        {
            return FsmTransition.Normal;
        }

        if(!NetworkId.loadNetIds())
        {
            context.log(Level.SEVERE, NET_ID_NOT_FOUND_MSG, null);
            return FsmTransition.Error;
        }

        boolean useNetworkId = context.getProperties().getPropertyBoolean(USE_NET_ID, DEFAULT_USE_NET_ID);
        // Unlike the other two flags this one has no default: Boolean.parseBoolean gives false
        // when the property is absent or is anything other than true, ignoring case.
        boolean modifyNetId = Boolean.parseBoolean(context.getProperties().getProperty(MODIFY_NET_ID));

        DeviceUnderTestCollection devices = (DeviceUnderTestCollection)context.getObject("deviceUnderTestCollection");

        for(DeviceUnderTest dev : devices.values())
        {
            if(!dev.isPassed())
            {
                continue;
            }

            long tnLong = dev.getTrackingNumber();
            long netId = NetworkId.calculateNetId(tnLong, modifyNetId);

            // Only the low 32 bits of the network ID are passed; for example 0x100000005 becomes
            // 5, and values above 0x7FFFFFFF arrive as negative ints.
            if(!dev.addSerializationRecords(useNetworkId, (int)(0x00000000FFFFFFFFL & netId)))
            {
                // Could not queue the records; leave now...
                context.log(Level.SEVERE, "Could not add tracking number to write queue.", null);
                // This state does not undo records already queued for earlier devices.
                return FsmTransition.Error;
            }
        }

        return FsmTransition.Normal;
    }

    @Override
    public void fsmExit() {

    }

    @Override
    public FsmTransition handleEvent(Event event) {
        // fsmEnter always returns a transition, so this only answers stray events with Normal.
        return FsmTransition.Normal;
    }
}
