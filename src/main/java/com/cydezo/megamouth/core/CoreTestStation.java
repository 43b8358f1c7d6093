/*
 * Builds the state machine of the handheld test station and reports the event types and properties
 * the station works with. One FsmOrganizer holds every state and transition; the constructor fills
 * it completely before handing it to setFsmOrganizer. The Normal transitions form a loop: upgrade
 * runs first, then wait, then each device passes from load through lock, tracking number, FRS
 * records, security signature, configure, reset, dongle removal, unlock and unload, and back to
 * load. Failures go through an error state and a separate unlock, then return to load. No
 * maintenance panels are offered.
 */
package com.cydezo.megamouth.core;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventRedirector;
import com.cydezo.cyclone.fsm.FsmOrganizer;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.megamouth.common.ConfigureState;
import com.cydezo.megamouth.common.ErrorState;
import com.cydezo.megamouth.common.FrsFactoryConfigurationState;
import com.cydezo.megamouth.common.LoadDeviceState;
import com.cydezo.megamouth.common.LockTestStationState;
import com.cydezo.megamouth.common.RemoveDongleState;
import com.cydezo.megamouth.common.ResetHandheldState;
import com.cydezo.megamouth.common.SecuritySignatureDownloadState;
import com.cydezo.megamouth.common.TrackingNumberDownloadState;
import com.cydezo.megamouth.common.TrackingNumberState;
import com.cydezo.megamouth.common.UnLoadDeviceState;
import com.cydezo.megamouth.common.UpgradeFirmwareState;
import com.cydezo.megamouth.common.WaitOnEnterState;

import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * The manufacturing test station of the handheld: identifies each device, gives it a tracking
 * number, writes its network id, tracking number and factory FRS records, reads them back and
 * resets it. Devices are reached through the multichannel coordinator with bridge id 0.
 */
public class CoreTestStation extends MegamouthTestStation {
	private static Logger log_ = Logger.getLogger(CoreTestStation.class.getName());

	/** Bridge id of the multichannel coordinator that reaches the devices. */
	private static final int BRIDGE_ID = 0;
	/** Bridge id of the adapter bootloaders, used only by the (disabled) adapter upgrade. */
	private static final int BOOTLOADER_BRIDGE_ID = 1;
	/** Property holding how often ConfigureState may retry. */
	private static final String CONFIGURE_RETRIES = "common.configure.maxRetries";

	/**
	 * The getters return these static arrays themselves rather than copies.
	 */
	private static final Event.EventType[] EVENTS_DESIRED = {
		Event.EventType.SYSTEM_TICK,
		Event.EventType.KEY_EVENT,
		Event.EventType.MEGAMOUTH_LOCK_EVENT,
		Event.EventType.DOWNSTREAM_EVENT_CHANNEL_STATUS,
		Event.EventType.BRIDGE_EVENT_UPSTREAM,
		Event.EventType.FREESPACE_DEVICE_DISCOVERY,
	};
	private static final Event.EventType[] EVENTS_SUPPLIED = {
		Event.EventType.BRIDGE_EVENT_DOWNSTREAM,
		Event.EventType.KEY_EVENT,
		Event.EventType.APPLICATION_CONTROL,
		Event.EventType.MEGAMOUTH_LOCK_EVENT,
		Event.EventType.PROPERTY_CHANGE_ROUTABLE,
	};

	/**
	 * Returns an empty array on every call, so the station shows no maintenance panels.
	 */
	private final MaintenancePanelManager maintenancePanelManager_ = new MaintenancePanelManager() {
		@Override
		public JPanel[] getMaintenancePanels(EventRedirector redirector, MegamouthProperties properties) {
			return new JPanel[0];
		}
	};

	/**
	 * Creates the station window and the states of the test cycle.
	 */
	public CoreTestStation() {
		// Every state must be added and linked here before setFsmOrganizer is called at the end of
		// the constructor.
		FsmOrganizer organizer = new FsmOrganizer();

		FsmStateInterface upgrade = new UpgradeFirmwareState(BRIDGE_ID, BOOTLOADER_BRIDGE_ID);
		FsmStateInterface stationError = new MegamouthErrorState();
		FsmStateInterface wait = new WaitOnEnterState();
		FsmStateInterface load = new LoadDeviceState();
		// The same class serves both directions: true locks the station for a device here, and
		// false unlocks it in unlock and errorUnlock below.
		FsmStateInterface lock = new LockTestStationState(true);
		FsmStateInterface trackingNumber = new TrackingNumberState();
		FsmStateInterface trackingNumberDownload = new TrackingNumberDownloadState();
		FsmStateInterface factoryConfiguration = new FrsFactoryConfigurationState();
		FsmStateInterface securitySignature = new SecuritySignatureDownloadState();
		// The second argument is the property name holding the retry limit, not the limit itself.
		FsmStateInterface configure = new ConfigureState(FrsTargetDevice.LOOP, CONFIGURE_RETRIES);
		FsmStateInterface resetHandheld = new ResetHandheldState();
		FsmStateInterface removeDongle = new RemoveDongleState();
		FsmStateInterface unlock = new LockTestStationState(false);
		FsmStateInterface unload = new UnLoadDeviceState();
		FsmStateInterface error = new ErrorState();
		// This is a separate instance from unlock because its Normal successor differs: unlock
		// goes on to unload, but errorUnlock goes straight back to load.
		FsmStateInterface errorUnlock = new LockTestStationState(false);
		FsmStateInterface halt = new HaltState();

		// These adds take no source state, which binds a state to each of the transitions Reset,
		// Error and Halt: upgrade, error and halt respectively.
		organizer.add(upgrade, FsmTransition.Reset);
		organizer.add(error, FsmTransition.Error);
		organizer.add(halt, FsmTransition.Halt);

		// Adapters are upgraded once at start (when enabled), then each cycle tests one device.
		organizer.add(upgrade, wait, FsmTransition.Normal);
		// An upgrade failure first passes through the station's own MegamouthErrorState. Its
		// Normal transition then joins the common error path.
		organizer.add(upgrade, stationError, FsmTransition.Error);
		organizer.add(stationError, error, FsmTransition.Normal);
		// Wait is reached only from upgrade, so Enter is awaited once at start. After that, each
		// cycle starts again at load, reached from unload or errorUnlock.
		organizer.add(wait, load, FsmTransition.Normal);
		organizer.add(load, lock, FsmTransition.Normal);
		organizer.add(lock, trackingNumber, FsmTransition.Normal);
		organizer.add(trackingNumber, trackingNumberDownload, FsmTransition.Normal);
		organizer.add(trackingNumberDownload, factoryConfiguration, FsmTransition.Normal);
		organizer.add(factoryConfiguration, securitySignature, FsmTransition.Normal);
		organizer.add(securitySignature, configure, FsmTransition.Normal);
		organizer.add(configure, resetHandheld, FsmTransition.Normal);
		// A configuration retry queues the records again.
		organizer.add(configure, factoryConfiguration, FsmTransition.AltA);
		// After the reset, the device still goes through dongle removal, unlock and unload before
		// the loop returns to load for the next device.
		organizer.add(resetHandheld, removeDongle, FsmTransition.Normal);
		organizer.add(removeDongle, unlock, FsmTransition.Normal);
		organizer.add(unlock, unload, FsmTransition.Normal);
		organizer.add(unload, load, FsmTransition.Normal);
		// The error path also unlocks the station, because it must not stay locked when the next
		// load begins.
		organizer.add(error, errorUnlock, FsmTransition.Normal);
		organizer.add(errorUnlock, load, FsmTransition.Normal);

		setFsmOrganizer(organizer);
		log_.info("Test station created");
	}

	@Override
	public MegamouthProperties getNewProperties() {
		return new CoreProperties();
	}

	@Override
	public MaintenancePanelManager getMaintenancePanelManager() {
		return maintenancePanelManager_;
	}

	@Override
	public Event.EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

	@Override
	public Event.EventType[] getEventsSupplied() {
		return EVENTS_SUPPLIED;
	}
}
