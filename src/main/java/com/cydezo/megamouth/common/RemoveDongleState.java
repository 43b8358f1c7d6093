/*
 * Waits for the operator to unplug the single device under test. It ends with Normal when the
 * device reports removal or stops answering, and with Error when an overall timeout runs out. On
 * entry it starts two timers and logs the prompt. On each system tick it asks the device for its
 * product ID, and each dongle identification event restarts the auto-advance timer, so that timer
 * expires only once such events stop for its whole period.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.fsp.jfreespaceAccess.FreespaceDeviceDiscoveryEvent;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.FsmBaseState;

import java.util.logging.Level;

public class RemoveDongleState extends FsmBaseState {
	private TimeoutHandler timeout_ = new TimeoutHandler(0);
	private TimeoutHandler timeoutAutoAdvance_ = new TimeoutHandler(0);
	private DeviceUnderTest dongle_;

	@Override
	protected FsmTransition onEnter(FsmContextInterface context) {
		// Overall limit, 90000 unless configured; when it expires the state ends with Error.
		int timeout = getContext().getProperties().getPropertyInteger("dts.removeDongle.timeout", 90000);
		timeout_ = new TimeoutHandler(timeout);
		timeout_.restart();

		// Auto-advance period, 3000 unless configured; it is restarted by every dongle
		// identification event.
		timeout = getContext().getProperties().getPropertyInteger("dts.removeDongle.timeoutAutoAdvance", 3000);
		timeoutAutoAdvance_ = new TimeoutHandler(timeout);
		timeoutAutoAdvance_.restart();

		getContext().log(Level.INFO, "dts.removeDongle.prompt", "cts.prompt");

		dongle_ = ((DeviceUnderTestCollection) getContext().getObject("deviceUnderTestCollection")).getDeviceIfSingleton();
		// A null device ends the state with Error before any event is handled, so handleEvent can
		// use dongle_ without a null check.
		if (dongle_ == null) {
			return FsmTransition.Error;
		}

		// Returning null rather than a transition leaves the state waiting on events.
		return null;
	}

	@Override
	protected void onExit() {
	}

	@Override
	public FsmTransition handleEvent(Event event) {
		// The overall timeout is checked first, so when both timers have expired the result is
		// Error, not Normal.
		if (timeout_.isExpired(event)) {
			return FsmTransition.Error;
		} else if (timeoutAutoAdvance_.isExpired(event)) {
			return FsmTransition.Normal;
		} else if (event.getType() == Event.EventType.FREESPACE_DEVICE_DISCOVERY) {
			FreespaceDeviceDiscoveryEvent evds = (FreespaceDeviceDiscoveryEvent)event;
			if (evds.getDiscoveryType() == FreespaceDeviceDiscoveryEvent.DiscoveryType.REMOVED) {
				return FsmTransition.Normal;
			}
		} else if (event.getType() == Event.EventType.SYSTEM_TICK) {
			// Asks the dongle for its product ID on every tick.
			dongle_.sendEvent(new ProductIdRequestEvent());
		} else if (event.getType() == Event.EventType.HID_DEVICE_IDENTIFICATION) {

			DeviceIdentification id = ((HidDeviceIdentificationEvent)event).getDeviceId();
			switch (id.getDeviceClass()) {
				case DONGLE:
					// A dongle reply shows it is still present, so the auto-advance period starts
					// over; other device classes are ignored.
					timeoutAutoAdvance_.restart();
					break;
				default:
					break;
			}
		}
		return null;
	}
}
