/*
 * Runs every device's queued FRS records through two passes: a write pass that sends each record
 * to the target, then a read pass that asks for each record type back and checks the reply against
 * the queue. Each pass restarts every device's queue and sends one command per device. Every final
 * response for a device sends that device's next record, and a device is flagged once its queue
 * runs out. When all devices are flagged the state moves to the next pass, and after the read pass
 * it ends with Normal. Failures, verify mismatches and timeouts all draw on one retry count shared
 * by every device.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.dodonpa.frs.FrsBaseRecord;
import com.cydezo.dodonpa.frs.FrsManagerCommandEvent;
import com.cydezo.dodonpa.frs.FrsManagerResponseEvent;
import com.cydezo.dodonpa.frs.FrsResponseStatus;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.megamouth.core.ContextHelper;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.FsmBaseState;
import com.cydezo.megamouth.core.status.ActionCode;
import com.cydezo.megamouth.core.status.CauseCode;
import com.cydezo.megamouth.core.status.ManufacturingStatus;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Writes configuration records (any available) and then reads them back to
 * verify them.
 */
public class ConfigureState extends FsmBaseState
{

    /**
     * Passes in run order. advanceState steps by ordinal, so reordering the constants changes the
     * sequence. The flag picks write (true) or read-back (false) commands, and the message key is
     * logged when the pass starts.
     */
    private enum State
    {
        INITIALIZE(false, ""),
        WRITE(true, "cts.configure.writeInit"),
        READ(false, "cts.configure.readInit");

        private final String message_;
        private final boolean nextFrsEventFlag_;

        State(boolean nextFrsEventFlag, String message)
        {
            this.message_ = message;
            this.nextFrsEventFlag_ = nextFrsEventFlag;
        }

        public boolean getNextFrsEventFlag()
        {
            return nextFrsEventFlag_;
        }

        public String getMessage()
        {
            return message_;
        }
    }

    /**
     * Property key for the maximum retry count, read on every entry with a default of 1.
     */
    private final String propertyKey_;
    private final FrsTargetDevice target_;
    /**
     * Set true on entry and false by retry. onExit resets numRetries_ only while this is still
     * true, so the count survives an exit caused by a retry and carries into the next entry.
     */
    private boolean retryFlag_ = true;
    private int maxRetries_;
    /**
     * One counter for all devices, not one per device: a failure on any device uses up a retry for
     * all of them.
     */
    private int numRetries_ = 0;
    private TimeoutHandler timeoutDevice_ = null;
    private DeviceUnderTestCollection devices_ = null;
    private State state_ = State.INITIALIZE;
    /**
     * Record last sent to each device, so a response can be checked against what was written or
     * expected. It is rebuilt empty on every entry.
     */
    private ConcurrentHashMap<FspDeviceUnderTest, FrsBaseRecord> currentRecord_ = new ConcurrentHashMap<>();

    public ConfigureState(FrsTargetDevice target, String propertyKey)
    {
        super();
        propertyKey_ = propertyKey;
        target_ = target;
    }

    @Override
    public FsmTransition onEnter(FsmContextInterface context)
    {
        setContext(context);
        retryFlag_ = true;
        maxRetries_ = getContext().getProperties().getPropertyInteger(propertyKey_, 1);
        currentRecord_ = new ConcurrentHashMap<>();
        devices_ = (DeviceUnderTestCollection) getContext().getObject("deviceUnderTestCollection");
        state_ = State.INITIALIZE;

        // Timeout comes from a property, default 10000, and is checked against each incoming event
        // in handleEvent.
        int timeout = getContext().getProperties().getPropertyInteger("common.configure.timeout", 10000);
        timeoutDevice_ = new TimeoutHandler(timeout);

        context.log(Level.INFO, "cts.configure.prompt", "cts.prompt");
        // From INITIALIZE this starts the WRITE pass. If every device's queue is empty, all
        // devices are flagged and the state returns Normal at once, with no READ pass.
        return advanceState();
    }

    private FsmTransition advanceState()
    {

        // Already in READ, the last pass, so the state is done.
        if (state_.ordinal() >= State.values().length - 1)
        {
            return FsmTransition.Normal;
        }

        state_ = State.values()[state_.ordinal() + 1];
        getContext().log(Level.INFO, state_.getMessage(), null);
        // Runs before the loop so that any flag set below by sendNextFrsEvent, for a queue with
        // nothing to send, is kept for this pass.
        devices_.unsetFlag(true);
        for (DeviceUnderTest dev : devices_.values())
        {
            FspDeviceUnderTest fspDev = (FspDeviceUnderTest) dev;
            // Called only for its effect with true, before sendNextFrsEvent fetches with false, so
            // each pass starts again from the first queued record.
            fspDev.getFrsQueue().getIterator(true);
            sendNextFrsEvent(fspDev, state_.getNextFrsEventFlag());
        }

        // Normal only when no device had anything to send; otherwise null keeps the state waiting
        // for responses.
        return devices_.isAllFlagged() ? FsmTransition.Normal : null;
    }

    /**
     * Returns false and flags the device when its queue is exhausted, and true once a command has
     * been sent.
     */
    private boolean sendNextFrsEvent(FspDeviceUnderTest dev, boolean doWrite)
    {

        Iterator<FrsBaseRecord> iterator = dev.getFrsQueue().getIterator(false);
        if (!iterator.hasNext())
        {
            dev.setFlag(true);
            return false;
        }

        // Stored before sending so the response handler can compare the reply against it.
        currentRecord_.put(dev, iterator.next());

        FrsManagerCommandEvent cmd;
        if (doWrite)
        {
            dev.log(Level.FINE, "cts.configure.frsWrite", new Object[]
                    {currentRecord_.get(dev).getRecordType(), currentRecord_.get(dev)});
            cmd = new FrsManagerCommandEvent(target_, currentRecord_.get(dev));
        } else
        {
            dev.log(Level.FINEST, "cts.configure.frsRead", new Object[]
                    {currentRecord_.get(dev).getRecordType()});
            // A read command carries only the record type; the expected data stays in the queue
            // for frsVerify.
            cmd = new FrsManagerCommandEvent(target_, currentRecord_.get(dev).getRecordType());
        }

        dev.sendEvent(cmd);
        return true;
    }

    @Override
    public void onExit()
    {
        // Clear the frs queue of every device
        for (DeviceUnderTest dev : devices_.values())
        {
            FspDeviceUnderTest fspDev = (FspDeviceUnderTest) dev;
            // Runs on every exit, a retry included, so a later entry sends only records queued
            // after this point.
            fspDev.getFrsQueue().clear();
        }
        if (retryFlag_)
        {
            numRetries_ = 0;
        }
    }

    @Override
    public FsmTransition handleEvent(Event event)
    {

        // On timeout, only the first unflagged device found is logged and retried. If every device
        // is already flagged, the state ends with Normal.
        if (timeoutDevice_.isExpired(event))
        {
            for (DeviceUnderTest dev : devices_.values())
            {
                if (!dev.isFlag())
                {
                    dev.log(Level.WARNING, "cts.configure.writeTimeout", null);
                    return retry(dev);
                }
            }
            return FsmTransition.Normal;
        }

        // Events may arrive wrapped with their source device. When unwrapping fails, a collection
        // holding a single device takes the raw event as that device's; otherwise the event is
        // dropped.
        FspDeviceUnderTest dev = (FspDeviceUnderTest) ContextHelper.getSourceDevice(getContext(), event);
        Event ev = ContextHelper.getSourceEvent(getContext(), event);
        if (dev == null || ev == null)
        {
            // Default to single device if need be
            DeviceUnderTest d = devices_.getDeviceIfSingleton();
            ev = event;
            if (d == null || ev == null)
            {
                return null;
            }
            dev = (FspDeviceUnderTest) d;
        }
        if (ev.getType() != Event.EventType.FRS_MANAGER_RSP)
        {
            // Not the event we've been looking for.  Ignore it.
            return null;
        }
        FrsManagerResponseEvent rsp = (FrsManagerResponseEvent) ev;
        // Progress notices are interim; only the final response moves the sequence on.
        if (rsp.isProgressAction())
        {
            return null;
        }

        if (!rsp.isSuccessful())
        {
            // Reading back an empty record for a record that was written empty
            // counts as a success.
            if (state_ != State.READ
                    || rsp.getStatus() != FrsResponseStatus.READ_RECORD_EMPTY
                    || currentRecord_.get(dev).getDataInt().length != 0)
            {
                dev.log(Level.WARNING, "cts.configure.writeFail", new Object[]
                        {rsp.getType().name(), rsp.getErrorCodeString(), target_.toString()});
                return retry(dev);
            } else
            {
                sendNextFrsEvent(dev, state_.getNextFrsEventFlag());
            }
        } else
        {
            // In READ the returned record must match what the queue holds. In WRITE a successful
            // response just moves on to the next record.
            if (state_ == State.READ && !dev.getFrsQueue().frsVerify(rsp.getRecord()))
            {
                dev.log(Level.WARNING, "cts.configure.verifyFail", new Object[]
                        {rsp.getType(), rsp.getErrorCodeString()});
                return retry(dev);
            }

            sendNextFrsEvent(dev, state_.getNextFrsEventFlag());
        }

        // When this response finished the last device, WRITE moves on to READ and READ ends the
        // state.
        return devices_.isAllFlagged() ? advanceState() : null;
    }

    /**
     * Example with maxRetries_ at 1: the first failure raises numRetries_ from 0 to 1 and returns
     * AltA. The count is kept through onExit, so the next failure sees 1 >= 1 and fails the
     * device.
     */
    private FsmTransition retry(DeviceUnderTest dev)
    {

        if (numRetries_ >= maxRetries_)
        {
            // Out of retries: fail this device and flag it as done
            boolean isEFlashFailure = (target_ == FrsTargetDevice.EFLASH);
            // EFLASH targets get their own cause code and a debug action; every other target is
            // marked for retry.
            CauseCode cause = isEFlashFailure ? CauseCode.FRS_ERROR_EFLASH : CauseCode.FRS_ERROR;
            ActionCode action = isEFlashFailure ? ActionCode.DEBUG_EFLASH : ActionCode.RETRY;
            dev.setStatus(new ManufacturingStatus(cause, action));
            dev.setFlag(true);
            // A failed device still counts as done, so the other devices can finish the pass.
            return devices_.isAllFlagged() ? advanceState() : null;
        }

        numRetries_++;
        getContext().log(Level.INFO, "cts.configure.retryMessage", new Object[]
                {"" + numRetries_, "" + maxRetries_});
        // Stops onExit from resetting the count on the way out.
        retryFlag_ = false;

        // Send a default FRS manager command to every device
        for (DeviceUnderTest device : devices_.values())
        {
            // Sent to every device, not only the failed one, before the state leaves with AltA.
            FrsManagerCommandEvent cmd = new FrsManagerCommandEvent();
            device.sendEvent(cmd);
        }
        return FsmTransition.AltA;
    }
}
