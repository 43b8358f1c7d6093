/*
 * Sends an FRS write request to the linked event channel at a fixed rate on a background timer.
 * Control comes from property changes: "Repeat (msec)" sets the interval, "Start" begins sending
 * and "Stop" cancels the timer. The interval must be set to a nonzero value before Start, or Start
 * does nothing.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushSupplier;
import com.cydezo.dodonpa.frs.FrsRecordType;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.fsp.hid.genericOut.frs.FrsRequestEvent;
import com.cydezo.fsp.hid.genericOut.frs.FrsRequestEvent.FrsReqType;

import java.beans.PropertyChangeEvent;
import java.util.Timer;
import java.util.TimerTask;

public class XmBootloaderWriteReqTester  implements PushSupplier
{
	private static final EventType[] EVENTS_SUPPLIED = {
		    EventType.FRS_REQ
	};

	private PushConsumer eventChannel_;
	private Timer timer_ = null;
	/**
	 * Interval in milliseconds, used both as the first delay and as the period; 0 means no
	 * sending.
	 */
	private long repeatTime_ = 0;
	
	@Override
	public EventType[] getEventsSupplied() 
	{
		return EVENTS_SUPPLIED;
	}
	@Override
	public void link(PushConsumer consumer) 
	{
		eventChannel_ = consumer;
	}
	@Override
	public void unlink() 
	{
		eventChannel_ = null;
	}
	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
		if (evt.getPropertyName().equals("Start"))
		{
			// A zero interval, which is the default and the result of unparsable input, leaves
			// Start doing nothing.
			if (repeatTime_ != 0)
			{
				timer_ = new Timer();
				timer_.scheduleAtFixedRate(new SendWriteReq(), repeatTime_, repeatTime_);
			}
		}
		else if (evt.getPropertyName().equals("Stop"))
		{
			if (timer_ != null)
			{
				// A cancelled Timer cannot be reused, so a later Start creates a new one.
				timer_.cancel();
				timer_ = null;
			}
		}
		else if (evt.getPropertyName().equals("Repeat (msec)"))
		{
			String val = (String)evt.getNewValue();
			try
			{
				repeatTime_ = Integer.parseInt(val);
			}
			catch (NumberFormatException e)
			{
				// Text that is not a number resets the interval to 0 instead of keeping the
				// previous value.
				repeatTime_ = 0;
			}
		}
	}
	private class SendWriteReq extends TimerTask
	{
		public void run()
		{
			// Runs on the timer's own thread and skips the send while no channel is linked, so an
			// unlink does not need to stop the timer.
			if (eventChannel_ != null)
			{
				FrsRequestEvent req = new FrsRequestEvent(FrsTargetDevice.EFLASH, 
					                                      FrsReqType.WRITE,
					                                      1000,
					                                      FrsRecordType.EXTERNAL_IMAGE);
				eventChannel_.push(req);
			}
		}
		
	}
}
