/*
 * Runs a firmware update in which the image is written through the FRS manager as a record and the
 * device then upgrades itself. The constructor loads the file and sends the write command, then
 * handleEvent dispatches each event by state: PROGRAM turns write-progress replies into
 * percentages and, after a successful write, sends the upgrade command; UPGRADE cycles through the
 * parent's devices, sending product ID requests, until one reports the requested serial number and
 * software part number; VALIDATE polls the DFU status each second and ends on its first reply. A
 * device-selection event in PROGRAM or VALIDATE, or any reported error, ends the update with an
 * error transition, and no timeout or retry applies.
 */
package com.cydezo.dodonpa.dfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.events.DeviceSelectionEvent;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.dodonpa.bootloader.xm.XmBootloaderUpgradeUi;
import com.cydezo.dodonpa.frs.FrsBaseRecord;
import com.cydezo.dodonpa.frs.FrsManagerCommandEvent;
import com.cydezo.dodonpa.frs.FrsManagerCommandSource;
import com.cydezo.dodonpa.frs.FrsManagerResponseEvent;
import com.cydezo.dodonpa.frs.FrsResponseStatus;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;
import com.cydezo.fsp.hid.genericOut.DfuStatusRequestEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.jfreespace.Device;

import java.util.Collection;
import java.util.Iterator;

public class DfuXmApplication implements DfuInterface {
    private static enum State {
        PROGRAM, UPGRADE, VALIDATE
    }

    private final DfuRequest request_;
    private final DfuParentInterface parent_;

    /**
     * Image size derived from the loaded record, used as the denominator for write progress.
     */
    private long fileSize_;

    /**
     * Stays PROGRAM even when the file fails to load; the error is sent, and the next event
     * ends the upgrade with an error transition.
     */
    private State state_ = null;
    /**
     * Set when the program file cannot be loaded; handleEvent checks it before anything else.
     */
    private boolean loadFailed_ = false;
    /**
     * Last percentage reported; VALIDATE repeats it every second while it waits.
     */
    private double progress_ = 0;
    /**
     * Device most recently selected during UPGRADE; null means the next UPGRADE event selects one.
     */
    private Device device_;
    /**
     * Devices still to try in UPGRADE; nextDevice removes each as it selects it.
     */
    private Collection<Device> deviceList_;
    /**
     * Counts second ticks in UPGRADE and goes back to 0 on every third.
     */
    private int timer_ = 0;

    public DfuXmApplication(DfuParentInterface parent, DfuRequest request) {
        this.parent_ = parent;
        this.request_ = request;

        // Loading the file and sending the write command both happen during construction, before
        // any event is handled.
        handleProgram();
    }

    /**
     * Loads the file named by the request's URL as a record. On failure it reports the error and
     * sets loadFailed_ without sending a command; otherwise it records the size and sends a write
     * command targeting EFLASH, tagged with the DOMINION_DFU source that handleEventProgram
     * filters replies on.
     */
    private void handleProgram() {
        state_ = State.PROGRAM;

        FrsBaseRecord record = XmBootloaderUpgradeUi.loadProgram(request_.getUrl());
        if (record == null) {
            parent_.sendError("Could not read from: " + request_.getUrl());
            loadFailed_ = true;
            return;
        }

        // Record length times four, e.g. a length of 1000 gives 4000.
        fileSize_ = record.getLength() * 4;

        final FrsManagerCommandEvent event = new FrsManagerCommandEvent(FrsTargetDevice.EFLASH, record);
        event.setSource(FrsManagerCommandSource.DOMINION_DFU);
        parent_.sendStatus("Programming...");
        parent_.sendEvent(event);
    }

    @Override
    public FsmTransition handleEvent(Event event) {
        // Checked before the state switch, so after a failed load every event returns
        // FsmTransition.Error.
        if (loadFailed_) {
            return FsmTransition.Error;
        }
        switch(state_) {
        case PROGRAM:
            return handleEventProgram(event);
        case UPGRADE:
            return handleEventUpgrade(event);
        case VALIDATE:
            return handleEventValidate(event);
        }

        return null;
    }

    private FsmTransition handleEventProgram(Event event) {
        switch(event.getType()) {
        case DEVICE_SELECTION:
        {
            // CHANGED_INPUT_SOURCE error
            parent_.sendError("User Error: USER_CHANGED_INPUT_SOURCE\n" +
                    "It is recommended that you restart the MotionStudio and power cycle your device\n" +
                    "before continuing use to ensure no adverse effects are observed.");
            return FsmTransition.Error;
        }
        case FRS_MANAGER_RSP:
        {
            FrsManagerResponseEvent response = (FrsManagerResponseEvent)event;
            // Replies tagged with any other command source are ignored, so only this update's
            // write drives the state.
            if(response.getSource() != FrsManagerCommandSource.DOMINION_DFU) {
                break;
            }
            if (response.getAction() == FrsManagerResponseEvent.Action.WRITE) {
                if (response.getErrorCode() != FrsResponseStatus.SUCCESS) {
                    parent_.sendError("Programming error: " + response.getErrorCodeString());
                    return FsmTransition.Error;
                }
                // The finished write is reported as 100 before the device upgrade command goes
                // out.
                progress_ = 100;
                parent_.sendProgress(progress_);
                parent_.sendStatus("Upgrading... Please Wait");
                parent_.sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.UPGRADE, HCommTarget.Handheld));
                state_ = State.UPGRADE;
            }
            else if (response.getAction() == FrsManagerResponseEvent.Action.WRITE_PROGRESS) {
                FrsBaseRecord record = response.getRecord();
                long offset = record.getInt(0);
                // The offset from the record's first int is scaled by four like fileSize_, e.g.
                // offset 250 with fileSize_ 4000 gives 100 * 1000 / 4000 = 25.
                progress_ = 100 * (4.0 * offset) / (double)fileSize_;
                parent_.sendProgress(progress_);
            }
        }
        break;
        }

        return null;
    }

    /**
     * Waits for the upgraded device to identify itself; no timeout applies, so it keeps cycling
     * until a matching identification arrives.
     */
    private FsmTransition handleEventUpgrade(Event event) {
        // While nothing is selected, every event only selects a device, so identification and
        // ticks are handled from the next event on.
        if (device_ == null) {
            nextDevice(true);
        }
        else if (event.getType() == EventType.HID_DEVICE_IDENTIFICATION) {
            HidDeviceIdentificationEvent hid = (HidDeviceIdentificationEvent) event;
            DeviceIdentification id = hid.getDeviceId();
            // Serial number and software part number must both equal the request's; otherwise the
            // event is ignored.
            if (id.getDeviceSerialNumber().equals(request_.getDeviceIdentification().getDeviceSerialNumber()) &&
                id.getSoftwarePartNumber() == request_.getDeviceIdentification().getSoftwarePartNumber()) {
                // Returns null after switching, so validation starts with the next event.
                state_ = State.VALIDATE;
                return null;
            }
        }
        else if (event.getType() == EventType.SYSTEM_TICK) {
            final SystemTickEvent sysTick = (SystemTickEvent)event;

           if (sysTick.isSecondTick()) {
               timer_++;
               // Every third second tick moves to the next device, e.g. timer_ going 1, 2, 3
               // selects a new device at 3 and counting restarts from 0.
               if(timer_ %3 == 0 ) { // reset every 3rd second
                   timer_ = 0;
                   nextDevice(true);
               }
            } else if (sysTick.isQuarterSecondTick()) {
               final ProductIdRequestEvent pid = new ProductIdRequestEvent();
               parent_.sendEvent(pid);
           }
        }

        return null;
    }

    /**
     * Ends the update on the first DFU status reply: Normal with a completion status when it
     * carries no error, otherwise Error with the error name and its flags in hex.
     */
    private FsmTransition handleEventValidate(Event event) {
        switch(event.getType()) {
        case DEVICE_SELECTION:
        {
            // CHANGED_INPUT_SOURCE error
            parent_.sendError("User Error: USER_CHANGED_INPUT_SOURCE\n" +
                    "It is recommended that you restart the MotionStudio and power cycle your device\n" +
                    "before continuing use to ensure no adverse effects are observed.");
            return FsmTransition.Error;
        }
        case GENERIC_IN_DFU_STATUS_RESPONSE:
        {
            final DfuStatusResponseEvent dfu = (DfuStatusResponseEvent)event;
            if (dfu.getDfuError() == DfuStatusResponseEvent.DfuError.NoError) {
                parent_.sendStatus("Upgrade completed");
                parent_.sendProgress(-1);
                return FsmTransition.Normal;
            }
            else {
                parent_.sendError(dfu.getDfuError().toString() + " (" + dfu.getFlagsInHex() + ")");
                return FsmTransition.Error;
            }
        }
        case SYSTEM_TICK:
        {
            SystemTickEvent sysTick = (SystemTickEvent)event;

            if (sysTick.isSecondTick()) {
                // We don't know when the device will eventually get back online, so keep
                // sending progress feedback while polling the DFU status.
                parent_.sendProgress(progress_);
                parent_.sendEvent(new DfuStatusRequestEvent(HCommTarget.Handheld));
            }
        }
        break;
        }

        return null;
    }

    /**
     * Selects the next device and sends a selection request for it, refilling the list from the
     * parent when it is null or used up; with recurse true it retries once after refilling, so an
     * empty fresh list leaves device_ null until the next call.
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
            // Takes and removes the iterator's first element, so each fetched device is tried once
            // before the list is fetched again.
            Iterator<Device> it = deviceList_.iterator();
            device_ = it.next();
            it.remove();

            parent_.sendEvent(new DeviceSelectionEvent(DeviceSelectionEvent.Type.REQUEST, device_.toString()));
        }
    }
}
