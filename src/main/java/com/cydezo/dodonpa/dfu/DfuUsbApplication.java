/*
 * Drives a firmware update over USB for a device that starts in its application, as a state
 * machine advanced one event at a time through handleEvent. It polls each second until the
 * bootloader reports ready, asking it to reset first if it answers not ready, then requests
 * programming of the file at the request's URL, relays progress replies and requests launch once
 * programming completes. After launch it cycles through the parent's devices, selecting each in
 * turn and sending product ID requests, until one reports the requested serial number and software
 * part number. One timeout and one attempt counter are shared by all phases: each timeout or
 * failure restarts from INITIALIZE until the attempt limit turns it into an error.
 */
package com.cydezo.dodonpa.dfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.events.DeviceSelectionEvent;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.dodonpa.bootloader.usb.UsbBootloaderRequestEvent;
import com.cydezo.dodonpa.bootloader.usb.UsbBootloaderResponseEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.jfreespace.Device;

import java.util.Collection;
import java.util.Iterator;

public class DfuUsbApplication implements DfuInterface {
    private static enum State {
        INITIALIZE, RESET, UPGRADE, LAUNCH,
    }

    private final DfuRequest request_;
    private final DfuParentInterface parent_;

    /**
     * RESET here is replaced by INITIALIZE in the constructor's initialize() call, so handling
     * starts in INITIALIZE.
     */
    private State state_ = State.RESET;
    /**
     * Counts calls to initialize() and is never reset, so it spans the whole update: the
     * constructor's call makes it 1, nine retries take it to 10, and the eleventh call returns
     * FsmTransition.Error.
     */
    private int attemptCount_ = 0;
    /**
     * Restarted on entering each phase and on every progress reply, so it bounds the time between
     * replies rather than the total time.
     */
    private TimeoutHandler timeout_ = new TimeoutHandler(15000);
    private static final int MAXIMUM_ATTEMPTS = 10;
    /**
     * Device most recently selected during LAUNCH; null means none is selected yet and the next
     * LAUNCH event picks one.
     */
    private Device device_;
    /**
     * Devices still to try; nextDevice removes each one as it selects it and refills the list from
     * the parent when it is empty.
     */
    private Collection<Device> deviceList_;
    /**
     * Counts second ticks in LAUNCH and goes back to 0 on every third.
     */
    private int timer_ = 0;

    public DfuUsbApplication(DfuParentInterface parent, DfuRequest request) {
        this.parent_ = parent;
        this.request_ = request;
        attemptCount_ = 0;
        device_ = null;
        deviceList_ = null;

        // The returned transition is ignored here; attemptCount_ is 0, so this first call cannot
        // exceed the limit.
        initialize();
    }

    /**
     * Starts or restarts an attempt: once more than MAXIMUM_ATTEMPTS calls have been made it sends
     * an error and returns FsmTransition.Error, otherwise it re-enters INITIALIZE with a fresh
     * timeout and returns null, which handleEvent hands back unchanged.
     */
    private FsmTransition initialize() {
        ++attemptCount_;
        if (attemptCount_ > MAXIMUM_ATTEMPTS) {
            parent_.sendError("Exceeded the maximum number of retry attempts.");
            return FsmTransition.Error;
        }
        state_ = State.INITIALIZE;
        timeout_.restart();

        return null;
    }

    @Override
    public FsmTransition handleEvent(Event event) {
        switch(state_) {
        case INITIALIZE:
            // In this state the timeout is only checked on tick events, and the readiness poll
            // goes out once per second tick.
            if (event.getType() == EventType.SYSTEM_TICK) {
                SystemTickEvent sysTick = (SystemTickEvent) event;
                if (sysTick.isSecondTick()) {
                    parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.IS_BOOTLOADER_READY));
                }

                if (timeout_.isExpired(event)) {
                    parent_.sendStatus("Upgrade timed out");
                    return initialize();
                }
            }
            else if (event.getType() == EventType.BOOTLOADER_USB_RESPONSE) {
                UsbBootloaderResponseEvent rsp = (UsbBootloaderResponseEvent) event;
                if (rsp.getResponse() == UsbBootloaderResponseEvent.Response.BOOTLOADER_READY) {
                    advanceToUpgrade();
                }
                else if (rsp.getResponse() == UsbBootloaderResponseEvent.Response.BOOTLOADER_NOT_READY) {
                    // A not-ready bootloader is asked to reset; RESET then keeps polling, with no
                    // timeout or attempt count, until a BOOTLOADER_READY reply arrives.
                    state_ = State.RESET;
                    parent_.sendStatus("Reseting to bootloader");
                    parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.RESET));
                }
            }
            break;
        case RESET:
            if (event.getType() == EventType.SYSTEM_TICK) {
                SystemTickEvent sysTick = (SystemTickEvent) event;
                if (sysTick.isSecondTick()) {
                    parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.IS_BOOTLOADER_READY));
                }
            }
            else if (event.getType() == EventType.BOOTLOADER_USB_RESPONSE) {
                UsbBootloaderResponseEvent rsp = (UsbBootloaderResponseEvent) event;
                if (rsp.getResponse() == UsbBootloaderResponseEvent.Response.BOOTLOADER_READY) {
                    advanceToUpgrade();
                }
            }
            break;
        case UPGRADE:
            // Checked before the type test, so any event, not only a tick, can end the phase once
            // the timeout has passed.
            if (timeout_.isExpired(event)) {
                parent_.sendStatus("Upgrade timed out");
                return initialize();
            }
            if (event.getType() == EventType.BOOTLOADER_USB_RESPONSE) {
                UsbBootloaderResponseEvent rsp = (UsbBootloaderResponseEvent) event;
                switch(rsp.getResponse()) {
                case PROGRESS:
                    parent_.sendProgress(Integer.valueOf(rsp.getArgument()));
                    // Each progress reply restarts the timeout, so a long programming run only
                    // fails if replies stop for a whole timeout period.
                    timeout_.restart();
                    break;
                case COMPLETED_PROGRAM:
                    parent_.sendStatus("Launch application");
                    parent_.sendProgress(-1);
                    timeout_.restart();
                    // The timeout restarted just above gives the device a full period to come back
                    // and be identified.
                    parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.LAUNCH));
                    state_ = State.LAUNCH;
                    break;
                case FAILED:
                    parent_.sendStatus("Failed");
                    return initialize();
                default:
                    break;
                }
            }
            break;
        case LAUNCH:
            if (timeout_.isExpired(event)) {
                parent_.sendStatus("Upgrade timed out");
                return initialize();
            }
            // While no device is selected, every event in this state only selects one, so
            // identification and tick handling resume from the event after a selection.
            if (device_ == null) {
                nextDevice(true);
            }
            else if (event.getType() == EventType.HID_DEVICE_IDENTIFICATION) {
                HidDeviceIdentificationEvent hid = (HidDeviceIdentificationEvent) event;
                DeviceIdentification id = hid.getDeviceId();
                // Serial number and software part number must both equal the request's; a device
                // matching only one of them is ignored and the search goes on.
                if (id.getDeviceSerialNumber().equals(request_.getDeviceIdentification().getDeviceSerialNumber()) &&
                    id.getSoftwarePartNumber() == request_.getDeviceIdentification().getSoftwarePartNumber()) {
                    return FsmTransition.Normal;
                }
            }
            else if (event.getType() == EventType.SYSTEM_TICK) {
                SystemTickEvent sysTick = (SystemTickEvent) event;
                if (sysTick.isSecondTick()) {
                    ++timer_;
                    // Every third second tick repeats the launch request and selects the next
                    // device, e.g. with timer_ at 2 a second tick makes it 3, resets it to 0 and
                    // moves on; the ticks in between only count.
                    if ((timer_ % 3) == 0) {
                        timer_ = 0;
                        parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.LAUNCH));
                        nextDevice(true);
                    }
                }
                else if (sysTick.isQuarterSecondTick()) {
                    ProductIdRequestEvent pid = new ProductIdRequestEvent();
                    parent_.sendEvent(pid);
                }
            }
            break;
        }

        return null;
    }

    /**
     * Selects the next device to try and sends a selection request for it. When the list is null
     * or used up it is refilled from the parent and device_ cleared; with recurse true it then
     * tries once more, so one call refills at most once, and if the fresh list is empty device_
     * stays null until the next call.
     */
    private void nextDevice(boolean recurse) {
        if (deviceList_ == null || deviceList_.isEmpty()) {
            deviceList_ = parent_.getDevices();
            device_ = null;

            if (recurse) {
                nextDevice(false);
            }
        }
        else {
            // Takes the first element the iterator yields and removes it, so each device in a
            // fetched list is tried once before the list is fetched again.
            Iterator<Device> it = deviceList_.iterator();
            device_ = it.next();
            it.remove();

            parent_.sendEvent(new DeviceSelectionEvent(DeviceSelectionEvent.Type.REQUEST, device_.toString()));
        }
    }

    /**
     * Requests programming of the file named by the request's URL, enters UPGRADE and restarts the
     * timeout; reached from both INITIALIZE and RESET.
     */
    private void advanceToUpgrade() {
        String file = request_.getUrl();
        parent_.sendStatus("Programming");
        parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.PROGRAM, file));
        state_ = State.UPGRADE;
        timeout_.restart();
    }
}
