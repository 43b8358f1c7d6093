/*
 * Connects a bootloader-upgrade control panel to the device event channel: GUI button and filename
 * changes arrive through propertyChange, and the results flow back to the GUI as
 * PropertyChangeRoutable events pushed on the same consumer. Program loads an image file and sends
 * it as an FRS write to EFLASH, and Query sends an FRS read. Upgrade, Validate and Launch send DFU
 * commands, and the FRS and DFU replies arrive through push. Any DFU command starts a status
 * timeout, during which each second tick sends a status request until a status response or the
 * timeout ends it. The isProgramAndUpgrade_ flag chains a successful write into an upgrade and
 * hides read results and loader fields while the sequence runs. link must come first, because
 * sendEvent drops everything while no consumer is set.
 */
package com.cydezo.dodonpa.bootloader.xm;

import com.cydezo.cyclone.console.ControlPanelFilename;
import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.dodonpa.bootloader.PackagedImageMetadata;
import com.cydezo.dodonpa.dfu.UpdateQuery;
import com.cydezo.dodonpa.frs.FrsBaseRecord;
import com.cydezo.dodonpa.frs.FrsManagerCommandEvent;
import com.cydezo.dodonpa.frs.FrsManagerCommandSource;
import com.cydezo.dodonpa.frs.FrsManagerResponseEvent;
import com.cydezo.dodonpa.frs.FrsManagerResponseEvent.Action;
import com.cydezo.dodonpa.frs.FrsRecordType;
import com.cydezo.dodonpa.frs.FrsResponseStatus;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.OperatingModeRequested;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.PacketSelect;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.RequestType;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;
import com.cydezo.fsp.hid.genericOut.DfuStatusRequestEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

/** 
 * XmBootloaderUpgradeUi - User Interface component for the bootloader upgrade.
 * 
 * All GUI inputs and outputs are routed through PropertyChangeRoutable.
 * The component generally takes single actions in response to GUI control
 * events.
 */
public class XmBootloaderUpgradeUi implements PushProcessor,
    PropertyChangeListener
{
    /** the file name UI field */
    private static final String PROPERTY_FILE_NAME = "Image file name";

    /** flash program UI field */
    private static final String PROPERTY_PROGRAM = "Program";

    /** flash program and upgrade UI field */
    private static final String PROPERTY_PROGRAM_UPGRADE = "Program and Upgrade";

    /** progress UI field */
    private static final String PROPERTY_PROGRESS = "Progress";

    /** the query UI field */
    private static final String PROPERTY_QUERY = "Query";

    /** the upgrade UI field */
    private static final String PROPERTY_UPGRADE = "Upgrade";

    /** the get status UI field */
    private static final String PROPERTY_GET_STATUS = "Get Status";

    /** the launch UI field */
    private static final String PROPERTY_LAUNCH = "Launch";

    /** the validate UI field */
    private static final String PROPERTY_VALIDATE = "Validate";

    /** the operation result UI field */
    private static final String PROPERTY_OPERATION_RESULT = "Operation status";

    /** the bootloader build number UI field */
    private static final String PROPERTY_LOADER_BUILD =
        "Bootloader build number";

    /** the Bootloader part number UI field */
    private static final String PROPERTY_LOADER_PART =
        "Bootloader part number";

    /** the programmed image part number UI field */
    private static final String PROPERTY_PART_NUMBER = "    Part #";

    /** the programmed image version UI field */
    private static final String PROPERTY_VERSION = "    Version";

    /** the programmed image build number UI field */
    private static final String PROPERTY_BUILD_NUMBER = "    Build #";

    /** the programmed image host interface name UI field */
    private static final String PROPERTY_INTERFACE = "    Interface";

    /**
     * FrsManagerResponseEvent is desired as a result of FLASH operations.
     * DfuStatusResponseEvent is desired for status requests.
     * SystemTickEvent drives the status request timeout.
     */
    private static final EventType[] EVENTS_DESIRED =
    {
        EventType.FRS_MANAGER_RSP,
        EventType.GENERIC_IN_DFU_STATUS_RESPONSE, EventType.SYSTEM_TICK
    };

    /** events supplied to the consumer */
    private static final EventType[] EVENTS_SUPPLIED =
    {
        EventType.GENERIC_OUT_DFU_STATUS_REQUEST,
        EventType.FRS_MANAGER_CMD,
        EventType.GENERIC_OUT_DFU_COMMAND,
        EventType.PROPERTY_CHANGE_ROUTABLE,
        EventType.GENERIC_OUT_DATA_MODE_REQUEST
    };

    /** the standard event link */
    private PushConsumer consumer_;

    /** the image file name */
    private String fileName_;

    /** the image file size */
    private long fileSize_;

    /** request status timeout */
    private TimeoutHandler requestStatus_ = null;

    /** program and upgrade */
    private boolean isProgramAndUpgrade_ = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public EventType[] getEventsDesired()
    {
        // push handles only these three types, and any other type reaching it falls into the
        // default branch and is ignored.
        return EVENTS_DESIRED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EventType[] getEventsSupplied()
    {
        // PROPERTY_CHANGE_ROUTABLE is listed because every GUI update leaves through
        // sendPropertyChange as an ordinary event on this consumer.
        return EVENTS_SUPPLIED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void push(Event event)
    {
        switch (event.getType())
        {
            case FRS_MANAGER_RSP:
            {
                FrsManagerResponseEvent response = (FrsManagerResponseEvent) event;
                // sendEvent stamps DOMINION_DFU on every FRS command this class sends, so this
                // check passes only replies to its own commands.
                if (response.getSource() != FrsManagerCommandSource.DOMINION_DFU)
                {
                    // ignore responses to commands from other sources
                    return;
                }

                if (response.getAction() == Action.READ)
                {
                    this.handleReadResponse(response);
                }
                else if (response.getAction() == Action.WRITE)
                {
                    // A WRITE response marks the end of programming, so progress is forced to 100
                    // whatever the error code was.
                    this.sendPropertyChange(PROPERTY_OPERATION_RESULT, response.getErrorCodeString());
                    this.sendPropertyChange(PROPERTY_PROGRESS, "100");
                    // The upgrade runs only when the write was started by Program and Upgrade and
                    // succeeded. A failed write leaves the flag set until a status response
                    // arrives or Program is pressed alone.
                    if (this.isProgramAndUpgrade_ && response.getErrorCode() == FrsResponseStatus.SUCCESS)
                    {
                        this.handleUpgrade();
                    }
                }
                else if (response.getAction() == Action.WRITE_PROGRESS)
                {
                    FrsBaseRecord record = response.getRecord();
                    long offset = record.getInt(0);
                    // The percentage is 400 times offset over fileSize_, which handleProgram set
                    // to four times the record length. For example, a record length of 1000 gives
                    // fileSize_ 4000, and an offset of 250 gives 400.0 * 250 / 4000 = 25.
                    int percentage = (int) (400.0 * offset / this.fileSize_);
                    this.sendPropertyChange(PROPERTY_PROGRESS, "" + percentage);
                    this.sendPropertyChange(PROPERTY_OPERATION_RESULT, "Writing...");
                }
                else if (response.getAction() == Action.READ_PROGRESS)
                {
                    FrsBaseRecord record = response.getRecord();
                    // The reported offset is multiplied by four before it is shown as a byte
                    // count, so an offset of 100 displays "received 400 bytes...".
                    long offset = record.getInt(0) * 4L;
                    this.sendPropertyChange(PROPERTY_PROGRESS, "100");
                    this.sendPropertyChange(PROPERTY_OPERATION_RESULT, "received " + offset + " bytes...");
                }
                break;
            }

            case GENERIC_IN_DFU_STATUS_RESPONSE:
            {
                final DfuStatusResponseEvent dfu = (DfuStatusResponseEvent) event;
                this.sendPropertyChange(PROPERTY_OPERATION_RESULT, dfu.getDfuError().toString() + " ("
                    + dfu.getFlagsInHex() + ")");
                // Loader build and part are shown only for a status request made outside a
                // program-and-upgrade sequence.
                if (!this.isProgramAndUpgrade_)
                {
                    this.sendPropertyChange(PROPERTY_LOADER_BUILD, Integer.toString(dfu.getLoaderBuild()));
                    this.sendPropertyChange(PROPERTY_LOADER_PART, Integer.toString(dfu.getLoaderPart()));
                }
                // The upgrade's status ends a program-and-upgrade sequence.
                this.isProgramAndUpgrade_ = false;
                // Clearing the timeout stops the once-a-second status polling driven by
                // SYSTEM_TICK.
                this.requestStatus_ = null;
                break;
            }

            case SYSTEM_TICK:
            {
                final SystemTickEvent sysTick = (SystemTickEvent) event;

                // Polling runs only while a DFU command's timeout is pending.
                if (this.requestStatus_ != null)
                {
                    // Expiry is checked before the second tick, so the tick on which the timeout
                    // expires sends no further request and only reports the timeout.
                    if (this.requestStatus_.isExpired(event))
                    {
                        this.requestStatus_ = null;
                        this.sendPropertyChange(PROPERTY_OPERATION_RESULT, "Status request timeout.");
                    }
                    else if (sysTick.isSecondTick())
                    {
                        // The status request is resent once per second tick until a status
                        // response clears requestStatus_ or the timeout expires.
                        this.sendEvent(new DfuStatusRequestEvent(HCommTarget.Handheld));
                    }
                }
                break;
            }

            default:
            {
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void link(PushConsumer consumer)
    {
        // The consumer is stored before the mode requests are pushed, and a null consumer leaves
        // the component unlinked with nothing sent.
        this.consumer_ = consumer;
        if (this.consumer_ != null)
        {
            // request data mode with power management inhibited
            DataModeRequestEvent mode = new DataModeRequestEvent();
            mode.setInhibitPwrMgr(true);
            mode.setMouse(true);
            this.consumer_.push(mode);

            // set packet select to mouse and operating mode to FMON
            DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
            // Both the mode and the packet selection use RequestType.SET, so the device is
            // switched to FMON with mouse packets rather than queried.
            mce2.setModeType(RequestType.SET);
            mce2.setOperatingMode(OperatingModeRequested.FMON);
            mce2.setPacketType(RequestType.SET);
            mce2.setPacketSelect(PacketSelect.MOUSE);
            this.consumer_.push(mce2);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unlink()
    {
        if (this.consumer_ != null)
        {
            // reset the data mode to the default
            this.consumer_.push(DataModeRequestEvent.DEFAULT);

            // restore operating mode FM with mouse packets
            DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
            mce2.setModeType(RequestType.SET);
            mce2.setOperatingMode(OperatingModeRequested.FM);
            mce2.setPacketType(RequestType.SET);
            mce2.setPacketSelect(PacketSelect.MOUSE);
            this.consumer_.push(mce2);
            // The consumer is cleared only after both restoring requests have been pushed. From
            // then on, sendEvent and sendPropertyChange return false and drop their events.
            this.consumer_ = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (PROPERTY_FILE_NAME.equals(evt.getPropertyName()))
        {
            // The name is only stored here, and the file is not read until Program or Program and
            // Upgrade is pressed.
            this.fileName_ = ControlPanelFilename.getFilename((String) evt.getNewValue());
        }
        else if (PROPERTY_PROGRAM.equals(evt.getPropertyName()))
        {
            // Each button acts only when its new value is the string "true", so any other value,
            // such as "false", does nothing.
            if (evt.getNewValue().equals("true"))
            {
                // Clearing the flag keeps a plain program from chaining into an upgrade, and it
                // also ends any earlier sequence whose write failed.
                this.isProgramAndUpgrade_ = false;
                this.handleProgram();
            }
        }
        else if (PROPERTY_QUERY.equals(evt.getPropertyName()))
        {
            if (evt.getNewValue().equals("true"))
            {
                this.handleQuery();
            }
        }
        else if (PROPERTY_UPGRADE.equals(evt.getPropertyName()))
        {
            if (evt.getNewValue().equals("true"))
            {
                this.handleUpgrade();
            }
        }
        else if (PROPERTY_VALIDATE.equals(evt.getPropertyName()))
        {
            if (evt.getNewValue().equals("true"))
            {
                this.sendPropertyChange(PROPERTY_OPERATION_RESULT, "Validating...");
                // Because this is a DfuCommandEvent, sendEvent also starts the status timeout, so
                // the validate result is polled for.
                this.sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.VALIDATE, HCommTarget.Handheld));
            }
        }
        else if (PROPERTY_LAUNCH.equals(evt.getPropertyName()))
        {
            if (evt.getNewValue().equals("true"))
            {
                this.sendPropertyChange(PROPERTY_OPERATION_RESULT, "Launching...");
                this.sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.LAUNCH, HCommTarget.Handheld));
            }
        }
        else if (PROPERTY_GET_STATUS.equals(evt.getPropertyName()))
        {
            if (evt.getNewValue().equals("true"))
            {
                this.sendPropertyChange(PROPERTY_OPERATION_RESULT, "Requesting status...");
                // The build field is blanked while waiting. A DfuStatusRequestEvent starts no
                // timeout, so this sends a single request with no retry.
                this.sendPropertyChange(PROPERTY_LOADER_BUILD, "");
                this.sendEvent(new DfuStatusRequestEvent(HCommTarget.Handheld));
            }
        }
        else if (PROPERTY_PROGRAM_UPGRADE.equals(evt.getPropertyName()))
        {
            if (evt.getNewValue().equals("true"))
            {
                // The flag is set before handleProgram runs, so it stays set even when
                // handleProgram stops early for a missing or unreadable file.
                this.isProgramAndUpgrade_ = true;
                this.handleProgram();
            }
        }
    }

    /**
     * Returns an image record from the specified image file.
     * 
     * @param uri
     *            file name
     * @return image record
     */
    public static FrsBaseRecord loadProgram(String uri)
    {
        // Returns null for a null or empty name and when reading fails with IOException, and
        // handleProgram reports both cases the same way.
        if (uri != null && !uri.isEmpty())
        {
            @SuppressWarnings("unchecked")
            String url = DriverUtilities.getUri(UpdateQuery.class, uri);
            byte[] data;
            try
            {
                // 256 * 1024 is passed as the size limit to loadUriBytes.
                data = DriverUtilities.loadUriBytes(url, 256 * 1024);
            }
            catch (IOException e)
            {
                return null;
            }

            // The whole file is wrapped unchanged as a single EXTERNAL_IMAGE record.
            return new FrsBaseRecord(FrsRecordType.EXTERNAL_IMAGE, data);
        }
        return null;
    }

    /**
     * Programs the specified image file into flash.
     */
    private void handleProgram()
    {
        if (this.fileName_ == null || this.fileName_.isEmpty())
        {
            this.sendPropertyChange(PROPERTY_OPERATION_RESULT, "Please specify a filename.");
            return;
        }

        FrsBaseRecord record = loadProgram(this.fileName_);
        if (record == null)
        {
            this.sendPropertyChange(PROPERTY_OPERATION_RESULT, "Could not read from: " + this.fileName_);
            return;
        }

        // fileSize_ is kept for the WRITE_PROGRESS percentage, which divides by it.
        this.fileSize_ = record.getLength() * 4;
        FrsManagerCommandEvent event = new FrsManagerCommandEvent(FrsTargetDevice.EFLASH, record);
        this.sendEvent(event);
        this.sendPropertyChange(PROPERTY_OPERATION_RESULT, "Programming...");
    }

    /**
     * Issues the read flash command.
     */
    private void handleQuery()
    {
        // This constructor carries a record type instead of a record, and the reply comes back
        // through push as READ_PROGRESS and READ responses.
        FrsManagerCommandEvent event = new FrsManagerCommandEvent(FrsTargetDevice.EFLASH, FrsRecordType.EXTERNAL_IMAGE);
        this.sendEvent(event);
    }

    /**
     * Issues the DFU upgrade command.
     */
    private void handleUpgrade()
    {
        this.sendPropertyChange(PROPERTY_OPERATION_RESULT, "Upgrading...");
        // sendEvent starts a fresh status timeout for this DfuCommandEvent, replacing any pending
        // one.
        this.sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.UPGRADE, HCommTarget.Handheld));
    }

    /**
     * Shows the image information from the specified read response in the
     * relevant UI fields.
     * 
     * @param rsp
     *            response event
     */
    private void handleReadResponse(FrsManagerResponseEvent rsp)
    {
        // Read results are not shown while a program-and-upgrade sequence is active. The flag
        // stays set until the upgrade's status arrives or Program is pressed alone.
        if (this.isProgramAndUpgrade_)
        {
            return;
        }

        FrsResponseStatus status = rsp.getStatus();
        switch (status)
        {
            case SUCCESS:
            {
                FrsBaseRecord record = rsp.getRecord();
                // The raw record bytes are parsed as a packaged image, and only its metadata is
                // shown.
                final PackagedImage image = new PackagedImage(record.getDataByte());
                final PackagedImageMetadata metadata = image.getMetadata();
                // With no metadata, the image fields keep their previous values and only the
                // result code below is updated.
                if (metadata != null)
                {
                    this.sendPropertyChange(PROPERTY_PART_NUMBER, "" + metadata.getPartNumber());
                    this.sendPropertyChange(PROPERTY_VERSION, metadata.getVersion());
                    this.sendPropertyChange(PROPERTY_BUILD_NUMBER, "" + metadata.getBuildNumber());
                    // The interface field is sent only when the metadata has interfaces, otherwise
                    // it keeps its previous text.
                    if (metadata.getInterfaces() != null)
                    {
                        this.sendPropertyChange(PROPERTY_INTERFACE, metadata.getInterfaces());
                    }
                }
                // The error code string is shown whether or not metadata was found.
                this.sendPropertyChange(PROPERTY_OPERATION_RESULT, rsp.getErrorCodeString());

                break;
            }

            default:
            {
                this.sendPropertyChange(PROPERTY_OPERATION_RESULT, rsp.getErrorCodeString());
                break;
            }
        }
    }

    /** Helper method to send property change to GUI. */
    private boolean sendPropertyChange(String name, String value)
    {
        // The old value is always null, so the GUI receives every update as a change.
        return this.sendEvent(new PropertyChangeRoutable(this, name, null, value));
    }

    /** Helper method to send event to consumer. */
    private boolean sendEvent(Event ev)
    {
        // Returns false without sending when unlinked or when the event is null.
        if ((this.consumer_ != null) && (ev != null))
        {
            // set the source and timeout start
            if (ev instanceof FrsManagerCommandEvent)
            {
                ((FrsManagerCommandEvent) ev).setSource(FrsManagerCommandSource.DOMINION_DFU);
            }
            else if (ev instanceof DfuCommandEvent)
            {
                // start the status request timeout
                this.requestStatus_ = new TimeoutHandler(60000L);
            }
            // The source is stamped or the timeout started before the push, so a reply can never
            // arrive ahead of that state being set.
            this.consumer_.push(ev);
            return true;
        }
        // A false result is ignored by every caller, so actions taken while unlinked are silently
        // lost.
        return false;
    }
}
