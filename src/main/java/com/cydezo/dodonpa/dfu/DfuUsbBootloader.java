/*
 * Drives a firmware update for a device already in its USB bootloader, through a state machine fed
 * one event at a time by handleEvent. It polls each second until the bootloader reports ready,
 * requests programming of the request's file, relays progress and, once programming completes,
 * requests launch. Success is decided by comparing the parent's current devices with a snapshot
 * taken when the attempt began: any device not in that snapshot ends the update normally. Timeouts
 * and failures restart from INITIALIZE, which retakes the snapshot, until the attempt limit turns
 * them into an error.
 */
package com.cydezo.dodonpa.dfu;

import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.dodonpa.bootloader.usb.UsbBootloaderRequestEvent;
import com.cydezo.dodonpa.bootloader.usb.UsbBootloaderResponseEvent;
import com.cydezo.jfreespace.Device;

import java.util.Collection;

public class DfuUsbBootloader implements DfuInterface {
    private static enum State {
        INITIALIZE, UPGRADE, LAUNCH,
    }

    private final DfuRequest request_;
    private final DfuParentInterface parent_;

    private State state_ = State.INITIALIZE;
    /**
     * Never reset: the constructor's initialize() makes it 1, and the eleventh call, which is the
     * tenth retry, returns FsmTransition.Error.
     */
    private int attemptCount_ = 0;
    /**
     * 15000 ms per phase, waiting for the new device included.
     */
    private TimeoutHandler timeout_ = new TimeoutHandler(15000);
    private static final int MAXIMUM_ATTEMPTS = 10;
    /**
     * Devices present when the current attempt began; LAUNCH treats any device outside this
     * snapshot as the relaunched one.
     */
    private Collection<Device> deviceList_;

    public DfuUsbBootloader(DfuParentInterface parent, DfuRequest request) {
        this.parent_ = parent;
        this.request_ = request;
        attemptCount_ = 0;
        deviceList_ = null;

        // The return value is not used; as the first attempt, this call always sets up INITIALIZE.
        initialize();
    }

    /**
     * Starts an attempt: past MAXIMUM_ATTEMPTS it sends an error and returns FsmTransition.Error,
     * otherwise it snapshots the device list, enters INITIALIZE, restarts the timeout and returns
     * null.
     */
    private FsmTransition initialize() {
        ++attemptCount_;
        if (attemptCount_ > MAXIMUM_ATTEMPTS) {
            parent_.sendError("Exceeded the maximum number of retry attempts.");
            return FsmTransition.Error;
        }
        deviceList_ = parent_.getDevices();
        state_ = State.INITIALIZE;
        timeout_.restart();

        return null;
    }

    @Override
    public FsmTransition handleEvent(Event event) {
        switch(state_) {
        case INITIALIZE:
            if (event.getType() == EventType.SYSTEM_TICK) {
                SystemTickEvent sysTick = (SystemTickEvent) event;
                if (sysTick.isSecondTick()) {
                    parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.IS_BOOTLOADER_READY));
                }

                // Checked only on tick events in this state; a not-ready reply is not acted on
                // here, so polling simply continues.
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
            }
            break;
        case UPGRADE:
            // Any event type can trigger the timeout here, before the reply is examined.
            if (timeout_.isExpired(event)) {
                parent_.sendStatus("Upgrade timed out");
                return initialize();
            }
            if (event.getType() == EventType.BOOTLOADER_USB_RESPONSE) {
                UsbBootloaderResponseEvent rsp = (UsbBootloaderResponseEvent) event;
                switch(rsp.getResponse()) {
                case PROGRESS:
                    parent_.sendProgress(Integer.valueOf(rsp.getArgument()));
                    // Restarting on each progress reply keeps a long but active programming run
                    // alive.
                    timeout_.restart();
                    break;
                case COMPLETED_PROGRAM:
                    parent_.sendStatus("Launch application");
                    parent_.sendProgress(-1);
                    timeout_.restart();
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
            // The timeout restarted at COMPLETED_PROGRAM bounds how long the relaunched device may
            // take to appear.
            if (timeout_.isExpired(event)) {
                parent_.sendStatus("Upgrade timed out");
                return initialize();
            }
            if (event.getType() == EventType.SYSTEM_TICK) {
                // Checked on every tick: a device equal to no snapshot entry counts as new, e.g.
                // snapshot {A} with current {A, B} ends with Normal, while current {A} alone keeps
                // waiting.
                for (Device d : parent_.getDevices()) {
                    // if new device appeared.
                    if (!deviceList_.contains(d)) {
                        return FsmTransition.Normal;
                    }
                }
            }
            break;
        }

        return null;
    }

    /**
     * Requests programming of the file at the request's URL, moves to UPGRADE and restarts the
     * timeout for that phase.
     */
    private void advanceToUpgrade() {
        String file = request_.getUrl();
        parent_.sendStatus("Programming");
        parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.PROGRAM, file));
        state_ = State.UPGRADE;
        timeout_.restart();
    }
}
