/*
 * Drives a DFU target through three states: the bootloader daemon downloads the image, the image
 * is launched, and then the code waits for the device to report itself again. Each handleEvent
 * call moves one step and returns null to keep going, Normal when the reset device reports the
 * requested serial number and software part number, or Error once the retry limit is passed. A
 * failed download goes back to INITIALIZE, which resends the download request. While waiting after
 * launch, it works through the parent's attached devices, asks for the product ID every quarter
 * second and resends the launch command every 60 seconds.
 */
package com.cydezo.dodonpa.dfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.events.DeviceSelectionEvent;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.dodonpa.bootloader.im.ImBootloaderDaemonRequestEvent;
import com.cydezo.dodonpa.bootloader.im.ImBootloaderDaemonResponseEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.jfreespace.Device;

import java.util.Collection;
import java.util.Iterator;

public class DfuImApplication implements DfuInterface
{
	/**
	 * The first attempt counts too, so ten failed downloads are allowed and the eleventh call to
	 * initialize reports an error.
	 */
	private static final int MAXIMUM_ATTEMPTS = 10;
	private final DfuParentInterface parent_;
	private final DfuRequest request_;
	private final HCommTarget target_;
	private int attemptCount_ = 0;
	private Device device_;
	private Collection<Device> deviceList_;
	private int timer_ = 0;

	/**
	 * Local state definitions
	 */
	private enum State
	{
		INITIALIZE, PROGRAM, LAUNCH,
	}

	private State state_ = null;

	/**
	 * Maintains the state for downloading the image through the daemon and launching it
	 * 
	 * @param parent Parent interface to use for event passing and control
	 * @param request Original request from the download directory file
	 * @param target Mote/HCRII receiver to target
	 */
	public DfuImApplication(final DfuParentInterface parent, final DfuRequest request,
	    final HCommTarget target)
	{
		parent_ = parent;
		request_ = request;
		target_ = target;
		attemptCount_ = 0;
		device_ = null;
		deviceList_ = null;
		initialize();
	}

	/**
	 * Prepare for programming
	 * 
	 * @return FSM transition status
	 */
	private FsmTransition initialize()
	{
		// The constructor's call makes the count 1; after ten Failure responses the count reaches
		// 11, which exceeds the limit.
		++attemptCount_;
		if (attemptCount_ > MAXIMUM_ATTEMPTS)
		{
			parent_.sendError("Exceeded the maximum number of retry attempts.");
			return FsmTransition.Error;
		}
		state_ = State.INITIALIZE;
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cydezo.dodonpa.dfu.DfuInterface#handleEvent(com.cydezo.cyclone.eventchannel.Event)
	 */
	public FsmTransition handleEvent(final Event event)
	{
		switch (state_)
		{
			case INITIALIZE:
				// The download request goes out on the first event of any type; the event itself
				// is not looked at.
				parent_.sendEvent(new ImBootloaderDaemonRequestEvent(
				    ImBootloaderDaemonRequestEvent.Request.DownloadFile, target_, request_.getUrl()));
				state_ = State.PROGRAM;
				break;
			case PROGRAM:
				/*
				 * Wait for response from daemon
				 */
				if (event.getType() == EventType.IM_BL_DAEMON_RESPONSE)
				{
					final ImBootloaderDaemonResponseEvent rsp = (ImBootloaderDaemonResponseEvent)event;
					switch (rsp.getRequestType())
					{
						case Failure:
							parent_.sendStatus("Failed");
							// Unless the limit is passed, this returns null with state INITIALIZE,
							// so the next event resends the download request.
							return initialize();
						case Progress:
							parent_.sendProgress(Integer.valueOf(rsp.getArgument()));
							break;
						case Success:
							parent_.sendStatus("Launch application");
							parent_.sendProgress(-1.0);
							parent_.sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.LAUNCH,
							    target_));
							state_ = State.LAUNCH;
							break;
					}
				}
				break;
			case LAUNCH:
				/*
				 * Wait for applications or radio to reset and be recognized
				 */
				if (device_ == null)
				{
					nextDevice(true);
					break;
				}
				if (event.getType() == EventType.HID_DEVICE_IDENTIFICATION)
				{
					final HidDeviceIdentificationEvent hid = (HidDeviceIdentificationEvent)event;
					
					final DeviceIdentification id = hid.getDeviceId();
					// Both the serial number and the software part number must match the request;
					// any other identification is ignored and waiting goes on.
					if (id.getDeviceSerialNumber().equals(
					    request_.getDeviceIdentification().getDeviceSerialNumber())
					    && (id.getSoftwarePartNumber() == request_.getDeviceIdentification()
					        .getSoftwarePartNumber()))
					{
						return FsmTransition.Normal;
					}
				}
				else if (event.getType() == EventType.SYSTEM_TICK)
				{
					final SystemTickEvent sysTick = (SystemTickEvent)event;
					if (sysTick.isSecondTick())
					{
						++timer_;
						// timer_ counts second ticks; on every 60th tick it resets, resends the
						// launch command and moves to the next attached device.
						if ((timer_ % 60) == 0)
						{
							timer_ = 0;
							parent_.sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.LAUNCH, target_));
							nextDevice(true);
						}
					}
					else if (sysTick.isQuarterSecondTick())
					{
						final ProductIdRequestEvent pid = new ProductIdRequestEvent();
						parent_.sendEvent(pid);
					}
				}
				break;
		}
		return null;
	}

	/**
	 * Get the next device that is attached
	 * 
	 * @param recurse true, recurse if we reach the end of the list
	 */
	private void nextDevice(final boolean recurse)
	{
		// Takes and removes the first remaining device and asks for it to be selected. When the
		// list is empty or not yet fetched, it reloads the list from the parent and tries once
		// more without recursing again, leaving device_ null if that list is empty too.
		if (deviceList_ != null && !deviceList_.isEmpty())
		{
			final Iterator<Device> it = deviceList_.iterator();
			device_ = it.next();
			it.remove();
			parent_.sendEvent(new DeviceSelectionEvent(DeviceSelectionEvent.Type.REQUEST, device_
			    .toString()));
		}
		else
		{
			deviceList_ = parent_.getDevices();
			device_ = null;
			if (recurse)
			{
				nextDevice(false);
			}
		}
	}
}
