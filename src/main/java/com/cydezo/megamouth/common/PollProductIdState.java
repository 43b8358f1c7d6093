package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.BridgeEventDownstream;
import com.cydezo.cyclone.events.BridgeEventUpstream;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.megamouth.core.ContextHelper;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.FsmBaseState;
import com.cydezo.megamouth.core.status.ActionCode;
import com.cydezo.megamouth.core.status.CauseCode;
import com.cydezo.megamouth.core.status.ManufacturingStatus;

import java.util.logging.Level;

/**
 * @Summary  polls all duts connected to this cts issuing product id request
 *            and waits for product id responses from all duts
 *            sent events: ProductIdRequestEvent
 *            received events: HidDeviceIdentificationEvent
 */
public class PollProductIdState extends FsmBaseState {
	/**
	 * Stays null until onEnter runs; handleEvent checks for this.
	 */
	private TimeoutHandler timeout_;
	private DeviceUnderTestCollection devices_ = null;

	@Override
	public FsmTransition onEnter(FsmContextInterface wrapper) {
		setContext(wrapper);

		devices_ = (DeviceUnderTestCollection) getContext().getObject("deviceUnderTestCollection");
		int timeout = getContext().getProperties().getPropertyInteger("common.pollProductId.timeout", 3000);
		timeout_ = new TimeoutHandler(timeout);
		timeout_.restart();

		// send ProductIdRequestEvent
		devices_.unsetFlag(true);
		sendPidEvent();

		return null;
	}

	@Override
	public FsmTransition handleEvent(Event event) {
		// On timeout, each device that has not answered is marked BAD_DEVICE_COMM_LINK with RETRY,
		// yet the state still returns Normal.
		if ((null != timeout_) && timeout_.isExpired(event)) {
			// timed out
			// check all duts for responsiveness, log result
			for (DeviceUnderTest dev : devices_.values()) {
				if (!dev.isFlag()) {
					dev.log(Level.WARNING, "cts.commandResponse.timeout", null);
					dev.setStatus(new ManufacturingStatus(CauseCode.BAD_DEVICE_COMM_LINK, ActionCode.RETRY));
				}
			}

			return FsmTransition.Normal;
		} else if (event.getType() == Event.EventType.SYSTEM_TICK && ((SystemTickEvent) event).isQuarterSecondTick()) {
			// send ProductIDRequest
			sendPidEvent();
		} else // check for product id response
		{
			DeviceUnderTest dev = ContextHelper.getSourceDevice(getContext(), event);
			Event ev = ContextHelper.getSourceEvent(getContext(), event);

			if (validatePidEvent(ev)) {

				// A valid reply from an unknown handle means the single device has changed handle,
				// so it is re-keyed; with more than one device this fails with Error.
				if (dev == null) {
					// Assumes the event is a BridgeEventUpstream when the source device is
					// unknown.
					BridgeEventUpstream beu = (BridgeEventUpstream) event;
					String devName = beu.getSource();
					
					// Highlander - find the one and only DUT and update its handle
					DeviceUnderTest oldDev = devices_.getDeviceIfSingleton();
					if(oldDev == null) return FsmTransition.Error;
					String oldHandle = oldDev.getHandle();
					devices_.remove(oldHandle);
					oldDev.setHandle(devName);
					dev = oldDev;
					devices_.put(devName, dev);
				}

				// mark this duts as responsive, and
				// check whether all duts are responsive
				dev.setFlag(true);
			}

			// Checked after every event that is not a tick, so an unrelated event can also end the
			// state once all devices are flagged.
			if (devices_.isAllFlagged()) {
				return FsmTransition.Normal;
			}
		}
					
		return null;
	}

	/*
	 * Product ID with Startup flag will show up but is not related to this FSM
	 */
	protected boolean validatePidEvent(Event event) {
		if (event != null && event.getType() == Event.EventType.HID_DEVICE_IDENTIFICATION) {

			HidDeviceIdentificationEvent pid = (HidDeviceIdentificationEvent) event;
			// Only LOOP identifications without the startup flag count as replies.
			return pid.getDeviceId().isLoop() && !pid.getDeviceId().getStartup();
		}

		return false;
	}

	private void sendPidEvent() {
		getContext().sendEvent(new BridgeEventDownstream(new ProductIdRequestEvent(), null, 0));
	}
}
