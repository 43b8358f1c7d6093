package com.cydezo.dodonpa.newDfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.JarFileExtractor;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.dodonpa.dfu.DfuInterface;
import com.cydezo.dodonpa.dfu.DfuParentInterface;
import com.cydezo.dodonpa.dfu.DfuXmApplication;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbCommandEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.genericOut.DfuStatusRequestEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.jfreespace.Device;
import com.cydezo.jfreespace.DeviceFilter;
import com.cydezo.jfreespace.Discovery;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * The main USB DFU Manager class.
 */
public class DfuManager implements PushProcessor, DfuParentInterface
{
    /*
     * This defines the events that we need to consume.
     */
    private static final Event.EventType[] EVENTS_DESIRED = {
        Event.EventType.SYSTEM_TICK,
        Event.EventType.HID_DEVICE_IDENTIFICATION,
        Event.EventType.BOOTLOADER_USB_STATUS_EVENT,
        Event.EventType.GENERIC_IN_DFU_STATUS_RESPONSE,
        Event.EventType.IM_BL_DAEMON_RESPONSE,
        Event.EventType.BOOTLOADER_USB_RESPONSE,
        Event.EventType.DEVICE_SELECTION,
        Event.EventType.FRS_MANAGER_RSP
    };
    
    /*
     * This defines the requests that we supply when executing an upgrade.
     */
    private static final Event.EventType[] EVENTS_SUPPLIED = {
        Event.EventType.BOOTLOADER_USB_COMMAND_EVENT,
        Event.EventType.GENERIC_OUT_DFU_STATUS_REQUEST,
        Event.EventType.GENERIC_OUT_PRODUCT_ID_REQUEST,
        Event.EventType.GENERIC_OUT_DATA_MODE_REQUEST,
        Event.EventType.GENERIC_OUT_DATA_MODE_CONTROL_REQUEST_V2,
        Event.EventType.IM_BL_DAEMON_REQUEST,
        Event.EventType.BOOTLOADER_USB_REQUEST
    };

    /*
     * The two states of the FSM
     */
    private enum State { DISCOVERY, UPGRADE }

    /**
     * The FSM is in DISCOVERY until the UI requests an upgrade, and returns to it when the runner
     * finishes, whether or not it succeeded.
     */
    private State state_;
    private PushConsumer consumer_;
    private DfuRequest upgReq_;

    private Logger log_ = Logger.getLogger(DfuManager.class.getName());
    /**
     * Non-null only during an upgrade. It is cleared as soon as the runner returns a transition.
     */
    private DfuInterface dfuFsm_ = null;

    /**
     * Null until the event channel manager sends a FILTER change, and then passed as is to
     * Discovery.
     */
    private DeviceFilter filter_ = null;

    /*
     * Called by the backplane to connect to the system.
     */
    public void link(PushConsumer consumer)
    {
        consumer_ = consumer;
        if (consumer_ == null)
        {
            try { throw new NoConsumerException(); }
            catch (NoConsumerException e)
            {
                // The exception is only printed, never thrown, so linking goes on and the power
                // management requests below still use consumer_.
                e.printStackTrace(System.err);
            }
        }
        state_ = State.DISCOVERY;
        // This runs on every link, so each connection forces the devices into full power mode.
        disablePowerManagement();
    }

    /**
     * Called by the backplane to disconnect from the system.
     */
    public void unlink()
    {
        consumer_ = null;
    }

    /**
     * Called by the backplane to push events into this class.
     */
    public void push(Event event)
    {
        // During discovery all events go to discovery handling and no runner is consulted.
        if (state_ == State.DISCOVERY)
        {
            discoverDevices(event);
        }
        else if (dfuFsm_ != null)
        {
            FsmTransition transition = dfuFsm_.handleEvent(event);
            if (transition == FsmTransition.Normal)
            {
                dfuFsm_ = null;
                upgReq_ = null;
                state_ = State.DISCOVERY;
                notifyUi("DONE", null);
            }
            else if (transition != null)
            {
                // Any other non-null transition is treated as a failure: the runner has already
                // reported through sendError, and DONE unlocks the UI.
                dfuFsm_ = null;
                upgReq_ = null;
                state_ = State.DISCOVERY;
                notifyUi("DONE", null);
            }
        }
    }

    /**
     * Required by the interface: pushes events back into the backplane.
     */
    public void sendEvent(Event event)
    {
        // consumer_ must be linked. After unlink it is null, and this call throws.
        consumer_.push(event);
    }

    /**
     * Processes UI messages by starting upgrades and updates the device filter.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        if (!(e.getSource() instanceof DfuManagerUi))
        {
            if ((e.getSource() instanceof EventChannelManager) && ("FILTER".equals(e.getPropertyName())))
            {
                // Each FILTER change replaces the whole filter. The new value must be a String.
                filter_ = new DeviceFilter((String)e.getNewValue());
            }
            return;
        }

        if (e.getPropertyName().equals("UPGRADE"))
        {
            // The runner is created before the state changes, so the next push already sees a
            // runner in the UPGRADE state.
            startUpgrade((DfuRequest)e.getNewValue());
            state_ = State.UPGRADE;
        }
    }

    /**
     * Implemented to provide an alternate way to send progress to the UI.
     */
    public void sendProgress (double percentage)
    {
        // The cast truncates, for example 42.9 becomes 42. The -1.0 launch marker becomes -1.
        notifyUi("PROGRESS", (int)percentage);
    }

    /**
     * Implemented to provide an alternate way to send status to the UI.
     */
    public void sendStatus (String msg)
    {
        notifyUi("STATUS", msg);
    }

    /**
     * Directly sends an error message to the UI.
     */
    public void sendError (String msg)
    {
        // Same property event as notifyUi, with the key fixed to ERROR.
        sendEvent(new PropertyChangeRoutable(this, "ERROR", null, msg));
    }

    /**
     * Gets the application data directory used for firmware upgrades.
     */
    static public String getAppDfuDirectory()
    {
        return JarFileExtractor.getAppDataDir("Device Firmware Upgrade");
    }

    /**
     * Returns the list of events that are consumed by this class.
     */
    public Event.EventType[] getEventsDesired()
    {
        // Returns the shared static array. Callers that change it change it for every instance.
        return EVENTS_DESIRED;
    }

    /**
     * Returns the list of events that are created by this class.
     */
    public Event.EventType[] getEventsSupplied()
    {
        return EVENTS_SUPPLIED;
    }

    /**
     * Turns off mouse power management whenever this application runs so
     * targets are able to respond to requests.
     */
    private void disablePowerManagement()
    {
        // Disable mouse power saver.
        DataModeRequestEvent mode = new DataModeRequestEvent();
        mode.setMouse(true);
        mode.setInhibitPwrMgr(true);
        // The data mode request must go out before the operating mode request.
        consumer_.push(mode);

        // Force the full power operating mode with mouse packets.
        DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
        mce2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
        mce2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FMON);
        // setPacketType uses the same RequestType.SET value as the mode type.
        mce2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
        mce2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.MOUSE);
        consumer_.push(mce2);
    }

    /**
     * Handles the device discovery phase. Sends out device pings periodically
     * and listens for the various device responses.
     *
     * @param event The received event.
     */
    private void discoverDevices(Event event)
    {
        switch (event.getType())
        {
            case SYSTEM_TICK:
                pingDevices((SystemTickEvent)event);
                if (((SystemTickEvent)event).isSecondTick())
                {
                    notifyUi("TICK", "");
                }
                break;

            case HID_DEVICE_IDENTIFICATION:
                registerApplicationDevices((HidDeviceIdentificationEvent)event);
                break;

            case BOOTLOADER_USB_STATUS_EVENT:
                registerUsbBootloaderDevices((BootloaderUsbStatusResponseEvent)event);
                break;

            case GENERIC_IN_DFU_STATUS_RESPONSE:
                registerImBootloaderDevices((DfuStatusResponseEvent)event);
                break;
        }
    }

    /**
     * Sends pings to all unit types. The responses are used to detect devices that
     * are capable of accepting an upgrade and determining their firmware versions.
     *
     * @param tick The one second clock to use for timing the event.
     */
    private void pingDevices(SystemTickEvent tick)
    {
        // Pings once per second only, on second ticks; quarter ticks are ignored.
        if (!tick.isSecondTick()) return;
        consumer_.push(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.READVER));
        consumer_.push(new DfuStatusRequestEvent(HCommTarget.Dongle));
        consumer_.push(new DfuStatusRequestEvent(HCommTarget.Handheld));
        consumer_.push(new ProductIdRequestEvent());
    }

    /**
     * Adds application mode devices to the list of upgradable devices.
     *
     * @param event The received event.
     */
    private void registerApplicationDevices(HidDeviceIdentificationEvent event)
    {
        // Only devices that DfuQuery can name are offered for upgrade.
        if (DfuQuery.getDfuDeviceName(event.getDeviceId()) == null) return;
        addDeviceToUi(event.getDeviceId());
    }

    /**
     * Adds USB bootloader devices to the list of upgradable devices.
     *
     * @param event The received event.
     */
    private void registerUsbBootloaderDevices(BootloaderUsbStatusResponseEvent event)
    {
        DeviceIdentification device = new DeviceIdentification();
        // The bootloader reply holds no part number or build fields, so offset and window fill
        // them.
        device.setSoftwarePartNumber(event.getOffset());
        // The version is a fixed placeholder for every bootloader device.
        device.setSoftwareVersion("0.0.0"); // not available from bootloader.
        device.setSoftwareBuildNumber(event.getWindow());
        device.setUsbProductId(event.getProductId());
        addDeviceToUi(device);
    }

    /**
     * Adds daemon mode devices to the list of upgradable devices.
     *
     * @param event The received event.
     */
    private void registerImBootloaderDevices(DfuStatusResponseEvent event)
    {
        // Application-mode replies are skipped here, since those devices are found through product
        // id responses.
        if (event.getSource() != DfuStatusResponseEvent.Source.Bootloader) return;

        DeviceIdentification device = new DeviceIdentification();

        if (event.getHcommSource() == HCommTarget.Dongle)
        {
            // The ordinal is stored, so changing the order of DEVICE_CLASS values changes what is
            // recorded.
            device.setDeviceClass(DeviceIdentification.DEVICE_CLASS.DONGLE.ordinal());
        }
        else if (event.getHcommSource() == HCommTarget.Handheld)
        {
            device.setDeviceClass(DeviceIdentification.DEVICE_CLASS.LOOP.ordinal());
        }
        else return; // else invalid type.

        device.setSoftwarePartNumber(event.getLoaderPart());
        device.setSoftwareVersion("0.0.0"); // not available from bootloader.
        device.setSoftwareBuildNumber(event.getLoaderBuild());

        addDeviceToUi(device);
    }

    /**
     * Sends a property change that notifies the UI that a device has been detected.
     *
     * @param device The detected device.
     */
    private void addDeviceToUi(DeviceIdentification device)
    {
        notifyUi("ADD", device);
    }

    /**
     * Sends an arbitrary key/value pair to the UI.
     *
     * @param key The property to set.
     * @param value The value to send.
     */
    private void notifyUi(String key, Object value)
    {
        sendEvent(new PropertyChangeRoutable(this, key, null, value));
    }

    /**
     * Creates a specific upgrade runner to handle a device upgrade request.
     *
     * @param upgReq The upgrade request.
     */
    private void startUpgrade (DfuRequest upgReq)
    {
        upgReq_ = upgReq;
        switch (upgReq_.getType())
        {
            case USB:
                if (upgReq.isBootloaderUpgrade())
                {
                    log_.info("Bootloader upgrade: " + upgReq.getName());
                }
                else if (upgReq.getDeviceIdentification().isLoop())
                {
                    log_.info("FSP USB upgrade: " + upgReq.getName());
                    sendEvent(new PropertyChangeRoutable(this, "device", null, DeviceIdentification.DEVICE_CLASS.LOOP.name(), "USB Code Download"));
                }
                else
                {
                    log_.info("Dongle USB upgrade: " + upgReq.getName());
                    sendEvent(new PropertyChangeRoutable(this, "device", null, DeviceIdentification.DEVICE_CLASS.DONGLE.name(), "USB Code Download"));
                }
                // USB runners pick their target from the request, so no HCommTarget is passed.
                dfuFsm_ = new DfuUsbRunner (this, upgReq, upgReq.isBootloaderUpgrade());
                break;

            case IM:
                HCommTarget target = null;
                if (upgReq.getDeviceIdentification().isLoop())
                {
                    log_.info("FSP IM upgrade: " + upgReq.getName());
                    target = HCommTarget.Handheld;
                }
                else
                {
                    log_.info("Dongle IM upgrade: " + upgReq.getName());
                    target = HCommTarget.Dongle;
                }
                dfuFsm_ = new DfuImRunner(this, upgReq, target, upgReq.isBootloaderUpgrade());
                break;

            case EFLASH:
                log_.info("XM upgrade: " + upgReq.getName());
                dfuFsm_ = new DfuXmApplication(this, new com.cydezo.dodonpa.dfu.DfuRequest(upgReq.getDeviceIdentification(), upgReq.getProperties()));
                break;
        }
    }

    @Override
    public Collection<Device> getDevices()
    {
        Collection<Device> collection = new ArrayList<>();
        // The devices are copied into a new list, so callers can change the result freely.
        for (Device dev : Discovery.getInstance().getDevices(filter_)) collection.add(dev);
        return collection;
    }

    /**
     * Exception class that is thrown if consumer_ is null.
     */
    private class NoConsumerException extends Exception
    {
        private static final long serialVersionUID = -7199591220066141406L;

        public NoConsumerException ()
        {
            super("No consumer linked.");
        }
    }
}
