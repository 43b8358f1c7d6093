/*
 * Loads the tracking number store named by a property, warns when few numbers remain, and gives
 * each passed device that has no number the next one. Devices that did not pass have their number
 * set to 0. Numbers are taken in collection order, and the advanced counter is written back only
 * after the loop.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.FsmBaseState;

import java.util.logging.Level;

/**
 * Assigns tracking numbers from the tracking number file to passed devices
 */
public class TrackingNumberState extends FsmBaseState
{
	private static final String TRACKING_NUMBER_FILENAME      = "common.trackingNumber.file";
	private static final String TRACKING_NUMBER_PROMPT        = "cts.trackingNumber.prompt";
	private static final String TRACKING_NUMBER_LOAD_FAILURE  = "cts.trackingNumber.failLoad";
	private static final String TRACKING_NUMBER_STORE_FAILURE = "cts.trackingNumber.failStore";
	private static final String TRACKING_NUMBER_RAN_OUT       = "cts.trackingNumber.ranOut";
	private static final String TRACKING_NUMBER_LOW_COUNT     = "cts.trackingNumber.tooFew";
    private static final String TRACKING_NUMBER_ALREADY_PROGRAMMED = "cts.trackingNumber.alreadyProgrammed";
	
	@Override
	public FsmTransition onEnter(FsmContextInterface context)
	{		
		setContext(context);

		String trackingNumberFile = getContext().getProperties().getProperty(TRACKING_NUMBER_FILENAME);	
		TrackingNumber tn = new TrackingNumber(trackingNumberFile);		
		DeviceUnderTestCollection devices = (DeviceUnderTestCollection) getContext().getObject("deviceUnderTestCollection");

		getContext().log(Level.INFO, TRACKING_NUMBER_PROMPT, "cts.prompt");
		
		try
		{
			tn.load();
		}
		catch (TrackingNumberException ex)
		{
			// A load failure is only logged; the state goes on with whatever values are in memory,
			// the constructor defaults if nothing was read.
			getContext().log(Level.SEVERE, TRACKING_NUMBER_LOAD_FAILURE, trackingNumberFile);
		}
	
		if (tn.doWarn())
		{
			getContext().log(Level.WARNING, TRACKING_NUMBER_LOW_COUNT, Long.toString(tn.remaining()));
		}
		
		for(DeviceUnderTest dev : devices.values())
		{
			if(!dev.isPassed())
			{
				dev.setTrackingNumber(0);
				continue;
			}

	    	long   tnLong = dev.getTrackingNumber();
	    	// Zero or the all-ones literal mark a device with no number yet; any other value is
	    	// kept and only logged.
	    	boolean tnNotSet = (tnLong == 0) || (tnLong == 0xFFFFFFFF);	    	
            if (tnNotSet)
            {
                try
                {
                    // Taking a number advances only the in-memory counter, so when the range runs
                    // out the Error returns before the store and numbers given to earlier devices
                    // in this pass are not saved as used.
                    tnLong = tn.next();
                    dev.setTrackingNumber(tnLong);
                }
                catch (TrackingNumberException ex)
                {
                    getContext().log(Level.SEVERE, TRACKING_NUMBER_RAN_OUT, null);
                    return FsmTransition.Error;
                }
            }
            else
            {
                dev.log(Level.INFO, TRACKING_NUMBER_ALREADY_PROGRAMMED, null);
            }
		}
		
		try
		{
			// Saving after the loop persists every number handed out in this pass; a store failure
			// returns Error even though the devices keep their new numbers.
			tn.store();
		}
		catch (TrackingNumberException|NullPointerException ex)
		{
			getContext().log(Level.SEVERE, TRACKING_NUMBER_STORE_FAILURE, null);
			return FsmTransition.Error;
		}

		return FsmTransition.Normal;
	}

	@Override
	public void onExit()
	{		
	}
}
