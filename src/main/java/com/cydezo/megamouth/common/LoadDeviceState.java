package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.CoreUtils;
import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.BridgeEventDownstream;
import com.cydezo.cyclone.events.BridgeEventUpstream;
import com.cydezo.cyclone.events.DownstreamEventChannelStatusEvent;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.genericOut.FactCalStatusRequestEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.fsp.jfreespaceAccess.FreespaceDeviceDiscoveryEvent;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.FsmBaseState;

import java.util.logging.Level;

/**
 * Loads the devices under test.
 * 
 * <br>
 * <b>Events consumed:</b>
 * <br>
 * <table border=1>
 * <tr>
 * <td>Event</td>
 * <td>Purpose</td>
 * </tr>
 * <tr>
 * <td>{@link SystemTickEvent}</td>
 * <td>time out waits, FTA device poll</td>
 * </tr>
 * <tr>
 * <td>{@link DownstreamEventChannelStatusEvent}</td>
 * <td>used for enumeration of devices in the operating system</td>
 * </tr>
 * <tr>
 * <td>{@link BridgeEventUpstream}</td>
 * <td>used to identify devices from FTA</td>
 * </tr>
 * <tr>
 * <td>{@link FreespaceDeviceDiscoveryEvent}</td>
 * <td>used to detect devices removed during enumeration</td>
 * </tr>
 * </table>
 * 
 * 
 * <br>
 * <b>Events posted:</b>
 * <br>
 * <table border=1>
 * <tr>
 * <td>Event</td>
 * <td>Purpose</td>
 * </tr>
 * <tr>
 * <td>{@link DataModeRequestEvent}</td>
 * <td>inhibit power management, sent once per SystemTickEvent while loading devices</td>
 * </tr>
 * <tr>
 * <td>{@link FactCalStatusRequestEvent}</td>
 * <td>sent once on entry</td>
 * </tr>
 * <tr>
 * <td>{@link ProductIdRequestEvent}</td>
 * <td>used to identify devices from FTA, sent once per SystemTickEvent</td>
 * </tr>
 * </table>
 * 
 * 
 */
public class LoadDeviceState extends FsmBaseState {

	/**
	 * Sub-states run in declaration order, though DevicesWait can send the machine back to Handles
	 * when a device is removed during enumeration.
	 */
	private enum State {
		UserWait, Handles, Power, Devices, DevicesWait
	};

	/**
	 * Reset to UserWait on every entry, so a reused instance always starts by waiting for the
	 * user.
	 */
	private State state_ = State.UserWait;
	/* Timeouts */
	private TimeoutHandler timeoutHandle_ = null;
	/**
	 * Replaces timeoutHandle_ in the Handles state once hitEnumerationBug_ is set, so a restarted
	 * enumeration can use a different wait.
	 */
	private TimeoutHandler timeoutHandleEnumerationBug_ = null;
	private TimeoutHandler timeoutDevice_ = null;
	private TimeoutHandler timeoutDeviceWait_ = null;
	private DeviceIdentification.DEVICE_CLASS dutType_ = DeviceIdentification.DEVICE_CLASS.UNKNOWN;
	private boolean doAutoAdvance_ = false;
	/**
	 * These -1 values are overwritten in onEnter before any event is handled, so they never reach
	 * a count comparison.
	 */
	private int maxDeviceCount_ = -1;
	private int minDeviceCount_ = -1;
	/**
	 * The adapter limits fall back to the device limits when their own properties are absent.
	 */
	private int maxAdapterCount_ = -1;
	private int minAdapterCount_ = -1;
	private boolean continuousTestMode_ = false;
	/**
	 * Whether the test is reloaded on the single existing device instead of
	 * loading new devices
	 */
	private boolean isReload_;
	/**
	 * Built once in the constructor and re-entered with fsmEnter each time a LOOP run passes the
	 * Handles state.
	 */
	private FsmStateInterface power_;
	private DeviceUnderTestCollection devices_;
	private boolean hitEnumerationBug_ = false;

	/** Default constructor. */
	public LoadDeviceState() {
		this(false);
	}

	/** Constructor that determines whether the test is reloaded on the existing device. */
	public LoadDeviceState(boolean isReload) {
		power_ = new PowerOnHandheldState();
		isReload_ = isReload;
	}

	@Override
	public FsmTransition onEnter(FsmContextInterface context) {
		setContext(context);
		// Next event will be:
		state_ = State.UserWait;

		if (isReload_) {
			// Before anything else, reset index of test to run (to start from beginning)
			DeviceUnderTest.setStaticIndex(0);
		}

		// Highlander - get the existing DUTC if reload, or make a new one
		DeviceUnderTestCollection existingDUTC = (DeviceUnderTestCollection) context
				.getObject("deviceUnderTestCollection");
		// A new collection is made unless this is a reload and the context already holds one, so a
		// reload with no prior collection starts empty.
		this.devices_ = (isReload_ && existingDUTC != null) ? existingDUTC : new DeviceUnderTestCollection();
		// Stored back under the same key so later states, such as PollProductIdState, read this
		// same collection.
		this.getContext().putObject("deviceUnderTestCollection", devices_);

		// Integer.valueOf throws NumberFormatException if either count property is missing or not
		// a number, so both must be configured.
		maxDeviceCount_ = Integer.valueOf(getContext().getProperties().getProperty("cts.dut.maxCount"));
		minDeviceCount_ = Integer.valueOf(getContext().getProperties().getProperty("cts.dut.minCount"));

		// Read properties
		timeoutHandle_ = new TimeoutHandler(Integer.valueOf(getContext().getProperties().getProperty(
				"common.loadDevice.timeoutHandle")));
		// All four timeouts are rebuilt on each entry, so property changes take effect on the next
		// load.
		timeoutHandleEnumerationBug_ = new TimeoutHandler(Integer.valueOf(getContext().getProperties().getProperty(
				"common.loadDevice.timeoutHandleEnumerationBug")));
		timeoutDevice_ = new TimeoutHandler(Integer.valueOf(getContext().getProperties().getProperty(
				"common.loadDevice.timeoutDevices")));
		timeoutDeviceWait_ = new TimeoutHandler(Integer.valueOf(getContext().getProperties().getProperty(
				"common.loadDevice.timeoutDevicesWait")));
		doAutoAdvance_ = getContext().getProperties().getPropertyBoolean("common.loadDevice.autoAdvance", false);
		maxAdapterCount_ = getContext().getProperties().getPropertyInteger("cts.adapter.maxCount", maxDeviceCount_);
		minAdapterCount_ = getContext().getProperties().getPropertyInteger("cts.adapter.minCount", minDeviceCount_);
		continuousTestMode_ = getContext().getProperties().getPropertyBoolean("cts.test.continuous", false);
		hitEnumerationBug_ = false;

		// calculate dut class. LOOP if isLoop is set
		dutType_ = getContext().getProperties().getPropertyBoolean("common.loadDevice.isLoop", true) ? 
				DeviceIdentification.DEVICE_CLASS.LOOP
				: DeviceIdentification.DEVICE_CLASS.DONGLE;

		// User 0 instructions
		// Clear display. Wait for enter from user
		getContext().log(Level.INFO, "cts.clearStatusWindow", "cts.clear");
		// The prompt shown depends on whether auto-advance is on.
		String messageId = doAutoAdvance_ ? "cts.loadDevice.prompt1b" : "cts.loadDevice.prompt1a";
		getContext().log(Level.INFO, messageId, "cts.prompt");

		// send FactCal in case the Downstream Driver needs it.
		FactCalStatusRequestEvent ev = new FactCalStatusRequestEvent();
		ev.setOperation(true);
		// Sent on every entry, before any device is loaded.
		context.sendEvent(new BridgeEventDownstream(ev, null, 0));

		return null;
	}

	@Override
	public FsmTransition handleEvent(Event event) {
    	
    	switch (state_) {
		case UserWait:
			return handleEventUserWait(event);
		case Handles:
			return handleEventHandles(event);
		case Power:
			return handleEventPower(event);
		case Devices:
			return handleEventDevices(event);
		case DevicesWait:
			return handleEventDevicesWait(event);
		}

	    return null;
	}

	/**
	 * Waits for events (eg, enter from user) to start test. Expected Events:
	 * 
	 * ENTER
	 * 
	 * Reset / HhPowerOff
	 */
	private FsmTransition handleEventUserWait(Event event) {
		// User 1 instructions

		boolean doAutoAdvance = false;
		// Only a CREATED channel status can auto-advance, and only when autoAdvance is configured;
		// any other event leaves doAutoAdvance false.
		if (event instanceof DownstreamEventChannelStatusEvent) {
			DownstreamEventChannelStatusEvent evds = (DownstreamEventChannelStatusEvent) event;
			doAutoAdvance = evds.getStatus() == DownstreamEventChannelStatusEvent.StatusType.CREATED ? doAutoAdvance_
			        : doAutoAdvance;
		}

		// Continuous mode and reloads skip the wait for the user, so the first event of any kind
		// moves on to Handles.
		if (continuousTestMode_ || doAutoAdvance || CoreUtils.isEnterKey(event) || isReload_) {
			state_ = State.Handles;
			getContext().log(Level.INFO, "cts.loadDevice.prompt2", "cts.prompt");
			// send an empty downstream event
			getContext().sendEvent(new BridgeEventDownstream(null, null, 0));
			// The handle timeout starts here, so the Handles window is counted from leaving
			// UserWait.
			timeoutHandle_.restart();
		}

		return null;
	}

	/**
	 * Wait for all handles to be enumerated by the Downstream driver.
	 * 
	 * Expected Events:
	 * 
	 * DownstreamEventChannelStatus
	 * 
	 * SystemTickEvent
	 */
	private FsmTransition handleEventHandles(Event event) {
		// User 1 instructions - waiting
		FsmTransition retval = null;
		boolean tooFew;
		boolean tooMany;
		boolean justRight;

		switch (event.getType()) {
		case SYSTEM_TICK:
			// The first enumeration uses timeoutHandle_, and one restarted after a removal uses
			// timeoutHandleEnumerationBug_.
			if ((!hitEnumerationBug_ && timeoutHandle_.isExpired((SystemTickEvent) event))
			        || (hitEnumerationBug_ && timeoutHandleEnumerationBug_.isExpired((SystemTickEvent) event))) {
				// check number of devices
				tooFew = devices_.size() < minAdapterCount_;
				// The adapter limits are inclusive: with min 1 and max 4, counts from 1 to 4 pass.
				tooMany = devices_.size() > maxAdapterCount_;
				justRight = !tooFew && !tooMany;

				// wrap up event
				if (justRight) {
					getContext().log(
					        Level.INFO,
					        "cts.loadDevice.foundAdapters",
					        new Object[] { Integer.toString(devices_.size()), Integer.toString(minAdapterCount_),
					                Integer.toString(maxAdapterCount_) });
					// Only LOOP runs power on the handheld first; DONGLE goes straight to device
					// identification.
					if (dutType_ != DeviceIdentification.DEVICE_CLASS.LOOP) {
						advanceToDevices();
					} else {
						power_.fsmEnter(getContext());
						state_ = State.Power;
					}
				} else {
					// insufficient devices
					Object[] temp = { Integer.toString(devices_.size()), 0 };
					// The second message argument is the limit that was broken, for example "5"
					// and "4" when 5 handles exceed a maximum of 4.
					temp[1] = (Integer.toString(tooFew ? minAdapterCount_ : maxAdapterCount_));
					String messageId = tooFew ? "cts.loadDevice.minDevices" : "cts.loadDevice.maxDevices";
					getContext().log(Level.WARNING, messageId, temp);
					return FsmTransition.Error;
				}
			} else if (((SystemTickEvent) event).isQuarterSecondTick()) {
				// send an empty downstream event
				getContext().sendEvent(new BridgeEventDownstream(null, null, 0));
				// disable pointer motion and power management
				disablePointerMotionAndPowerManagementV2();
			}
			break;
		case DOWNSTREAM_EVENT_CHANNEL_STATUS: {
			DownstreamEventChannelStatusEvent evds = (DownstreamEventChannelStatusEvent) event;
			DeviceUnderTest dev;
			// Only ACTIVE channels add devices; other statuses are ignored.
			if (evds.getStatus() == DownstreamEventChannelStatusEvent.StatusType.ACTIVE) {
				String devName = evds.getSource();
				// ignore if a device already has this name
				if (devices_.containsKey(devName)) {
					break;
				}

				if (isReload_) {
					// Highlander: Reloading test on one existing device that is changing handles.
					// Find it and update handle
					DeviceUnderTest oldDev = devices_.getDeviceIfSingleton();
					// A reload needs exactly one known device; otherwise the state fails rather
					// than guess which device moved.
					if(oldDev == null) return FsmTransition.Error;
					String oldHandle = oldDev.getHandle();
					// The device is re-keyed under its new handle so lookups by event source still
					// find it.
					devices_.remove(oldHandle);
					oldDev.setHandle(devName);
					dev = oldDev;
					devices_.put(devName, dev);
				} else {
					// First time test runs on this DUT.
					// Add this device to this FSM and log 'found'
					dev = new FspDeviceUnderTest(devName, getContext(), dutType_);
					dev.initLED();
					devices_.put(devName, dev);
					dev.log(Level.INFO, "cts.loadDevice.downstream", devName);
				}
			}
			break;
		}
		default:
			break;
		}

		return retval;
	}

	/**
	 * Forwards events to the power-on macro state until it returns a transition, then exits it
	 * once.
	 */
	private FsmTransition handleEventPower(Event event) {
		// User instructions: waiting
		FsmTransition transition = power_.handleEvent(event);
		if (transition == null) {
			return null;
		}
		power_.fsmExit();

		// check if configuration error has happened.
		if (transition != FsmTransition.Normal) {
			// Any result other than Normal, such as Error, is passed straight up.
			return transition;
		}

		advanceToDevices();
		return null;
	}

	/**
	 * Clearing all flags before the Devices wait lets each device's identification response be
	 * counted afresh.
	 */
	private void advanceToDevices() {
		// set timeout
		state_ = State.Devices;
		timeoutDevice_.restart();

		devices_.unsetFlag(false);

		getContext().log(Level.INFO, "cts.loadDevice.productId", null);
	}

	/**
	 * Waits for a HidDeviceIdentificationEvent from each device. Every
	 * SystemTickEvent, send a ProductIdRequestEvent and a DataModeRequestEvent.
	 * Abort this FSM if too few devices have responded by the timeout.
	 * 
	 * Expected Events:
	 * 
	 * BridgeEventUpstream
	 * 
	 * SystemTickEvent
	 */
	private FsmTransition handleEventDevices(Event event) {
		// User instructions: waiting
		FsmTransition retval = null;
		int deviceCount;

		switch (event.getType()) {

		case SYSTEM_TICK: // send product id
			ProductIdRequestEvent pid = new ProductIdRequestEvent();
			getContext().sendEvent(new BridgeEventDownstream(pid, null, 0));

			// The labeled block only groups the power-management requests; it is never the target
			// of a break.
			processMce: {
				DataModeRequestEvent mce = new DataModeRequestEvent();
				mce.setInhibitPwrMgr(true);
				getContext().sendEvent(new BridgeEventDownstream(mce, null, 0));

				disablePointerMotionAndPowerManagementV2();
			}

			// keep waiting until the timeout while any device is still passing
			if (!timeoutDevice_.isExpired((SystemTickEvent) event) && devices_.isAnyPassed()) {
				break;
			}

			// check if enough are found
			if (devices_.countFlag() < minDeviceCount_) {
				getContext().log(
				        Level.WARNING,
				        "cts.loadDevice.minCommDevices",
				        new Object[] { Integer.toString(devices_.countFlag()), Integer.toString(minDeviceCount_) });

				return FsmTransition.Error;
			}
			// a minimum number of devices found
			devices_.unsetFlag(true);

			// ALSO mark those devices which timed out
			deviceCount = devices_.size() - devices_.countFlag();
			getContext().log(
			        Level.INFO,
			        "cts.loadDevice.foundDevices",
			        new Object[] { Integer.toString(deviceCount), Integer.toString(minDeviceCount_),
			                Integer.toString(maxDeviceCount_) });

			// proceed to the last state
			timeoutDeviceWait_.restart();
			state_ = State.DevicesWait;
			break;
		case BRIDGE_EVENT_UPSTREAM: {
			BridgeEventUpstream beu = (BridgeEventUpstream) event;
			if (beu.getEvent().getType() != Event.EventType.HID_DEVICE_IDENTIFICATION) {
				break;
			}
			// A response from an unknown handle gives null here and is ignored.
			DeviceUnderTest dev = devices_.get(beu.getSource());
			if (dev == null) {
				break;
			}

			// update responsitve
			DeviceIdentification id = ((HidDeviceIdentificationEvent) beu.getEvent()).getDeviceId();

			// DIE if Adapter/DUT confusion
			switch (dev.getDutType()) {
			case LOOP:
				// In a LOOP run, a DONGLE identification is stored as the adapter id instead of
				// being treated as the device under test.
				if (id.getDeviceClass() == DeviceIdentification.DEVICE_CLASS.DONGLE) {
					dev.setAdapterId(id);
				}
				break;
			case DONGLE:
				break;
			default:
				// Devices whose type is neither LOOP nor DONGLE end the state with Error.
				return FsmTransition.Error;
			}

			// update this if coming frm device this FSM cares about
			if (id.getDeviceClass() == dev.getDutType()) {
				// Once flagged, later identifications from the same device are ignored.
				if (!dev.isFlag()) {
					// may be overwritten here if more HidDeviceIdentificationEvents arrive
					dev.setDutId(id);
					// Get dut serial number from dut id
					dev.setTrackingNumber(Integer.valueOf(id.getDeviceSerialNumber()));

					/*
					 * With several devices, only a device with an FTA location is
					 * flagged. A single device is flagged without one.
					 */
					if (devices_.size() > 1) {
						// With several devices, an FTA location of 0 leaves the device unflagged,
						// and it stays in the wait.
						dev.setFlag(dev.getFtaLocation() != 0);
					} else {
						dev.setFlag(true);
					}
				}
			}

			// Once every device responds, the state moves on without waiting for timeoutDevice_.
			if (devices_.isAllFlagged()) {
				// move on to the last state
				timeoutDeviceWait_.restart();
				state_ = State.DevicesWait;
			}
			break;
		}
		default:
			break;
		}
		return retval;
	}

	/**
	 * Waits a few seconds while the OS enumerates any extra devices that are
	 * slow to start. Expected Events:
	 * 
	 * SystemTickEvent
	 * 
	 * FreespaceDeviceDiscoveryEvent
	 */
	private FsmTransition handleEventDevicesWait(Event event) {
		// User instructions: HH, FT9904 LEDs. Waiting
		FsmTransition retval = null;
		
		// A reload finishes on the first event, without waiting for slow devices.
		if (timeoutDeviceWait_.isExpired(event) || isReload_) {
			
			// wrap up event
			retval = finalizeState();
			
		} else if(event instanceof FreespaceDeviceDiscoveryEvent) {
			// A device removed here means the enumeration went wrong and the
			// handle/serial record order can't be trusted: start over on the handles.
			FreespaceDeviceDiscoveryEvent disc = (FreespaceDeviceDiscoveryEvent) event;
			if (disc.getDiscoveryType() == FreespaceDeviceDiscoveryEvent.DiscoveryType.REMOVED) {

				// All devices are dropped and found again from new channel status events.
				devices_.clear();
				hitEnumerationBug_ = true;
				timeoutHandleEnumerationBug_.restart();
				state_ = State.Handles;
				// Sent just as when the Handles state is first entered.
				getContext().sendEvent(new BridgeEventDownstream(null, null, 0));
			}
			return null;
		}

		return retval;
	}

	/**
	 * @return Normal if at least one device passed, Error otherwise
	 */
	private FsmTransition finalizeState() {

		// Success needs only one device to pass; failed devices stay in the collection.
		boolean nonePassed = !devices_.isAnyPassed();

		if (nonePassed) {
			getContext().log(Level.INFO, "cts.loadDevice.allFailed", null);
		} else {
			for (DeviceUnderTest dev : devices_.values()) {
				if (dev.isPassed()) {
					dev.log(Level.INFO, "cts.loadDevice.verify", dev);

					// log properties...
					// EXCEPT when reloading a test
					if (!isReload_) {
						// Reloads skip this log, since the properties were already logged for this
						// device on the first load.
						dev.log(Level.FINER, "cts.loadDevice.fsmProperties", getContext().getProperties());
					}
				}
			}
		}

		// This state should not fail if at least one device passed...
		return nonePassed ? FsmTransition.Error : FsmTransition.Normal;
	}

	/**
	 * Requests FMON operating mode with no packets selected.
	 */
	private void disablePointerMotionAndPowerManagementV2() {
		// Sent on every tick, together with the older DataModeRequestEvent.
		DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
		mce2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FMON);
		mce2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
		mce2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
		mce2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.NONE);
		Event ev = new BridgeEventDownstream(mce2, null, 0);
		getContext().sendEvent(ev);
	}
}
