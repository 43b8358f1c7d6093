/*
 * Connects one Freespace device, found through the Discovery singleton, to an event channel in
 * both directions. Commands pushed in from the channel become HID out messages for the selected
 * device. Reads arriving at handleRead are decoded into events and pushed back out. String
 * property changes choose the device, the discovery filter, the interface designator and the
 * autodetect, mouse-restore and statistics flags. selectDevice, openDevice and closeDevice keep
 * device_, stats_ and isConnected_ consistent, and nothing reaches the channel until link stores a
 * consumer, because sendEvent drops events while eventChannel_ is null.
 */
package com.cydezo.fsp.jfreespaceAccess;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.BootloaderConnectionStatusEvent;
import com.cydezo.cyclone.events.ConnectionStatusEvent;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent;
import com.cydezo.fsp.hid.genericIn.ButtonTestModeResponseEvent;
import com.cydezo.fsp.hid.genericIn.DataModeControlV2ResponseEvent;
import com.cydezo.fsp.hid.genericIn.DataModeResponseEvent;
import com.cydezo.fsp.hid.genericIn.DebugMessageInEvent;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericIn.FSPAuthenticationEvent;
import com.cydezo.fsp.hid.genericIn.FactCalDongleStatusEvent;
import com.cydezo.fsp.hid.genericIn.LinkQualityStatusResponseEvent;
import com.cydezo.fsp.hid.genericIn.PairingResponseEvent;
import com.cydezo.fsp.hid.genericIn.ParameterResponseEvent;
import com.cydezo.fsp.hid.genericIn.PerResponseEvent;
import com.cydezo.fsp.hid.genericIn.SensorAccessResponseEvent;
import com.cydezo.fsp.hid.genericIn.SensorDriverResponseEvent;
import com.cydezo.fsp.hid.genericIn.SensorPeriodResponseEvent;
import com.cydezo.fsp.hid.genericIn.StatisticsResponseEvent;
import com.cydezo.fsp.hid.genericIn.frs.FrsReadResponseEvent;
import com.cydezo.fsp.hid.genericIn.frs.FrsWriteResponseEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.hidRoot.BatteryLevelReportEvent;
import com.cydezo.fsp.hid.hidRoot.BodyFrameMotionReportEvent;
import com.cydezo.fsp.hid.hidRoot.BodyUserFrameMotionReportEvent;
import com.cydezo.fsp.hid.hidRoot.MotionEngineOutputEvent;
import com.cydezo.fsp.hid.hidRoot.SensorDirectAccessGen4;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;
import com.cydezo.jfreespace.Device;
import com.cydezo.jfreespace.DeviceFilter;
import com.cydezo.jfreespace.DeviceFilterInterface;
import com.cydezo.jfreespace.DeviceListenerInterface;
import com.cydezo.jfreespace.DeviceStatistics;
import com.cydezo.jfreespace.Discovery;
import com.cydezo.jfreespace.FreespaceErrorCodes;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutV2;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutV3;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutV4;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutput;
import com.cydezo.jfreespace.inreport.FreespaceMsgInPerResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInProductIDResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInProductIDResponseBLE;
import com.cydezo.jfreespace.inreport.FreespaceMsgInSDA;
import com.cydezo.jfreespace.inreport.FreespaceMsgInSuperSDA;
import com.cydezo.jfreespace.inreport.HidInMsg;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDataModeRequest;
import com.cydezo.jfreespace.outreport.HidOutMsg;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

/**
 * Device management interface to the Freespace Device JNI
 */
public class JFreespaceDeviceSupplier implements PushProcessor, DeviceListenerInterface
{    
    /** Designator for the default interface. */
    public static final int DEFAULT_INTERFACE = 0;
    /** Designator for the bootloader interface. */
    public static final int ZEBRA_BOOTLOADER_INTERFACE = 1;

    /** Events consumed by this Supplier. */
    private static final Event.EventType [] EVENTS_DESIRED =
    {
        Event.EventType.BOOTLOADER_USB_COMMAND_EVENT,
        Event.EventType.BOOTLOADER_USB_DATA_EVENT,
        Event.EventType.GENERIC_OUT_PRODUCT_ID_REQUEST,
        Event.EventType.HID_BATTERY_LEVEL_REQUEST,
        Event.EventType.DEBUG_MESSAGE_TRANSMIT,
        Event.EventType.GENERIC_OUT_ALWAYS_ON,
        Event.EventType.GENERIC_OUT_DFU_WRITE_DATA_EVENT,
        Event.EventType.GENERIC_OUT_PAIRING,
        Event.EventType.GENERIC_OUT_RESET_TO_BOOTLOADER,
        Event.EventType.GENERIC_OUT_FACTORY_CALIBRATION_STATUS_REQUEST,
        Event.EventType.GENERIC_OUT_STATISTICS_REQUEST,
        Event.EventType.GENERIC_OUT_SYSTEM_TEST_REQUEST,
        Event.EventType.GENERIC_OUT_SET_LED,
        Event.EventType.GENERIC_OUT_RF_FIX_FREQUENCIES,
        Event.EventType.GENERIC_OUT_RESET,
        Event.EventType.GENERIC_OUT_RF_DISABLE,
        Event.EventType.GENERIC_OUT_RF_ENABLE,
        Event.EventType.GENERIC_OUT_RF_SUPRESS_HOME_FREQUENCIES,
        Event.EventType.GENERIC_OUT_UNKNOWN_CRS_NOTIFICATION,
        Event.EventType.FRS_REQ,
        Event.EventType.GENERIC_OUT_DFU_COMMAND,
        Event.EventType.GENERIC_OUT_DFU_STATUS_REQUEST,
        Event.EventType.GENERIC_OUT_PARAMETER_REQUEST,
        Event.EventType.LINK_QUALITY_STATUS_REQUEST,
        Event.EventType.GENERIC_OUT_UT_REQUEST,
        Event.EventType.GENERIC_OUT_DATA_MODE_REQUEST,
        Event.EventType.GENERIC_OUT_TX_DISABLE_REQUEST,
        Event.EventType.GENERIC_OUT_LED_SET_PAT,
        Event.EventType.SYSTEM_TICK,
        Event.EventType.FREESPACE_DEVICE_DISCOVERY,
        Event.EventType.PER_REQUEST,
        Event.EventType.GENERIC_OUT_BUTTON_TEST_MODE_REQUEST,
        Event.EventType.SENSOR_DRIVER_REQUEST,
        Event.EventType.ACT_CLASS_NOTIFY,
        Event.EventType.GENERIC_OUT_SENSOR_ACCESS_REQUEST,
        Event.EventType.GENERIC_OUT_DATA_MODE_CONTROL_REQUEST_V2,
        Event.EventType.GENERIC_OUT_REORIENTATION_REQUEST,
        Event.EventType.GENERIC_OUT_FAS_AUTHENTICATION,
        Event.EventType.GENERIC_OUT_SENSOR_PERIOD_REQUEST,
        Event.EventType.GENERIC_OUT_BUTTON_MOTION_SUPPRESSION_REQUEST
    };
    
    /** Events generated by this Supplier. */
    private static final Event.EventType [] EVENTS_SUPPLIED =
    {
        Event.EventType.GENERIC_HID_RECEIVE,
        Event.EventType.BOOTLOADER_CONNECTION_STATUS,
        Event.EventType.CONNECTION_STATUS
    };

    /**
     * Names of properties sent to the consumer: INFO_PROPERTY carries the device's detailed string
     * or NO_DEVICE, and STATS_PROPERTY carries the statistics text. UPDATE_STATS_PROPERTY is only
     * received, in propertyChange, where it toggles updateStatistics_.
     */
    private static final String INFO_PROPERTY = "deviceInfo";
    private static final String STATS_PROPERTY = "statistics";
    private static final String UPDATE_STATS_PROPERTY = "updatestatistics";

    /**
     * Placeholder sent as both the info and the statistics value whenever no device is held, for
     * example after closeDevice or at link.
     */
    private static final String NO_DEVICE = "No device detected";

    /** Logger. */
    private static Logger log_ = Logger.getLogger(JFreespaceDeviceSupplier.class.getName());

    /** The device being supplied */
    private Device device_ = null;
    /** Name of the device we are supplying. */
    private String deviceName_ = null;
    /** How to filter devices found. */
    private DeviceFilterInterface filter_ = null;
    /** Consumer of events generated by the device. */
    private PushConsumer eventChannel_;
    /** Device statistics information (updated on-demand). */
    private DeviceStatistics stats_ = null;
    /* connection state */
    private boolean isConnected_ = false;
    /* Automatically configure devices in the system */
    private boolean autodetectDevices_ = false;
    /* Automatically restore to factory mouse mode */
    private boolean restoreDefaultMouseMode_ = false;
    /* Update statistics data periodically */
    private boolean updateStatistics_ = true;

    /** What capability of the device to open. See constants DEFAULT_INTERFACE and ZEBRA_BOOTLOADER_INTERFACE. */
    private int interface_ = DEFAULT_INTERFACE;
    
    /**
     * Initializing the Discovery singleton here lets the later getDevices calls in selectDevice
     * and updateAvailableDevices list devices. No device is opened until link or a property change
     * selects one.
     */
    public JFreespaceDeviceSupplier() 
    { 
        log_.finer("Constructed");
        Discovery.getInstance().initialize();
    }
    
    /**
     * Handles an incoming event and passes commands to the device.
     */
    @Override
    public synchronized void push(Event event)
    {
        HidOutMsg msg;
        
        // The first switch handles the only events that need no device, and each returns, so ticks
        // and discovery are processed even when device_ is null.
        switch (event.getType())
        {
        case SYSTEM_TICK:
            SystemTickEvent evt = (SystemTickEvent)event;
            // Ticks other than the once-per-second tick are ignored. Statistics and connection
            // status are therefore refreshed at the second tick, and consumers receive the current
            // connection state each second even when it has not changed.
            if (!evt.isSecondTick())
            {
                return;
            }
            updateStatistics();
            sendConnectionStatusEvent();
            return;

        case FREESPACE_DEVICE_DISCOVERY:
            // A discovery notification rescans the device list, which returns at once unless
            // autodetect is enabled.
            updateAvailableDevices();
            return;
        default:
            break;
        }
        // Every remaining event is a command for the device, so with nothing open the command is
        // discarded and only a finest-level log entry records it.
        if (device_ == null) 
        {
            log_.finest("Null device.  Attempt to push to a null device: " + event.getType());
            return;
        }
        switch (event.getType())
        {
        // These types are recognized but nothing is sent to the device; each one only produces a
        // warning naming the event.
        case GENERIC_OUT_DONGLE_NET_ID_REQUEST:
        case GENERIC_OUT_LOOP_NET_ID_REQUEST:
        case GENERIC_OUT_SERIAL_NUMBER_WRITE:
        case HID_MODE_CONTROL_EVENT:
        case GENERIC_OUT_SYSTEM_TEST_REQUEST:
        case GENERIC_OUT_RESET:
        case GENERIC_OUT_UNKNOWN_CRS_NOTIFICATION:
            log_.warning("JFreespaceDeviceSupplier: unsupported message: " + event.toString());
        	break;
        case DEBUG_MESSAGE_TRANSMIT:
        case GENERIC_OUT_PRODUCT_ID_REQUEST:
        case GENERIC_OUT_DATA_MODE_REQUEST:
        case BOOTLOADER_USB_COMMAND_EVENT:
        case BOOTLOADER_USB_DATA_EVENT:
        case GENERIC_OUT_RESET_TO_BOOTLOADER:
        case GENERIC_OUT_FACTORY_CALIBRATION_STATUS_REQUEST:
        case GENERIC_OUT_ALWAYS_ON:
        case GENERIC_OUT_DFU_STATUS_REQUEST:
        case GENERIC_OUT_DFU_COMMAND:
        case GENERIC_OUT_DFU_WRITE_DATA_EVENT:
        case GENERIC_OUT_STATISTICS_REQUEST:
        case GENERIC_OUT_PARAMETER_REQUEST:
        case HID_BATTERY_LEVEL_REQUEST:
        case GENERIC_OUT_PAIRING:
        case GENERIC_OUT_SET_LED:
        case GENERIC_OUT_RF_FIX_FREQUENCIES:
        case GENERIC_OUT_RF_DISABLE:
        case GENERIC_OUT_RF_ENABLE:
        case GENERIC_OUT_RF_SUPRESS_HOME_FREQUENCIES:
        case GENERIC_OUT_TX_DISABLE_REQUEST:
        case GENERIC_OUT_BUTTON_TEST_MODE_REQUEST:
        case GENERIC_OUT_UT_REQUEST:
        case GENERIC_OUT_LED_SET_PAT:
        case GENERIC_OUT_SENSOR_ACCESS_REQUEST:
        case GENERIC_OUT_DATA_MODE_CONTROL_REQUEST_V2:
        case LINK_QUALITY_STATUS_REQUEST:
        case FRS_REQ:
        case PER_REQUEST:
        case SENSOR_DRIVER_REQUEST:
        case ACT_CLASS_NOTIFY:
        case GENERIC_OUT_REORIENTATION_REQUEST:
        case GENERIC_OUT_SENSOR_PERIOD_REQUEST:
        case GENERIC_OUT_BUTTON_MOTION_SUPPRESSION_REQUEST:
        case GENERIC_OUT_FAS_AUTHENTICATION:
            // Every type listed above is cast to FspHidEvent, so an event of one of these types
            // that is not an FspHidEvent throws ClassCastException. The out message is built for
            // the device's HID version, so the same event yields the report layout that this
            // device expects.
            FspHidEvent fspEvent = (FspHidEvent)event;
            msg = fspEvent.getHidOutMsg(device_.getHidVer());
            if (event.getType() == Event.EventType.GENERIC_OUT_PRODUCT_ID_REQUEST)
            {
                // Send the product ID request to both destinations
                msg.setDest(1);
                // A single message object is addressed to destination 1 and sent, then readdressed
                // to destination 4 and sent again, so one product ID event causes two requests to
                // go out.
                device_.sendMessageAsync(msg);
                msg.setDest(4);
                device_.sendMessageAsync(msg);
            }
            else if (event.getType() == Event.EventType.GENERIC_OUT_DATA_MODE_REQUEST)
            {
                // Also send the legacy data mode request
                device_.sendMessageAsync(msg);
                // For a data mode request the versioned message goes out first, then the legacy
                // form produced by the same DataModeRequestEvent, so the device receives both
                // encodings of the request.
                msg = ((DataModeRequestEvent)event).getLegacyHidOutMsg();
                device_.sendMessageAsync(msg);
            }
            else
            {
                // All other command types are sent once asynchronously; any reply comes back later
                // through handleRead, not from this call.
                device_.sendMessageAsync(msg);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Tells the channel which event types to route into push; a type missing from EVENTS_DESIRED
     * is not expected to arrive even if push has a case for it.
     */
    @Override
    public Event.EventType[] getEventsDesired() 
    { return EVENTS_DESIRED; }

    @Override
    public Event.EventType[] getEventsSupplied() 
    { return EVENTS_SUPPLIED; }

    /**
     * Every property value arrives as a String and is cast without a check. Names that match none
     * of these branches are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) 
    {
        if (evt.getPropertyName().equals("downstreamDevice"))
        {    // Select a device to use
            // The value is in the combo box's property format and is parsed to a plain device
            // name. selectDevice then closes whatever is open and opens the named device, if it is
            // found.
            deviceName_ = ControlPanelComboBox.parsePropertyValue((String)evt.getNewValue());
            selectDevice();
        }
        else if (evt.getPropertyName().equals("filter"))
        {    // Reorganize how devices are filtered and discovered
            // A new filter changes which devices getDevices returns; the rescan that follows only
            // takes effect when autodetect is on.
            filter_ = new DeviceFilter((String)evt.getNewValue());
            updateAvailableDevices();
        }
        else if (evt.getPropertyName().equals("interfaceId"))
        {    // Parse the interface property
            // Integer.decode accepts decimal, "0x" hex or leading-zero octal, so "0x1" selects the
            // bootloader designator, and a non-numeric value throws NumberFormatException. Here
            // the value only decides which connection status event type is sent; it does not
            // reopen the device.
            interface_ = Integer.decode((String)evt.getNewValue());
        }
        else if (evt.getPropertyName().equals("autodetect"))
        {
            // Only "true", in any letter case, enables autodetect; any other text, such as "1" or
            // "yes", disables it. The new setting is not acted on until the next discovery event
            // or filter change.
            autodetectDevices_ = ((String)evt.getNewValue()).equalsIgnoreCase("true");
        }
        else if (evt.getPropertyName().equals("restoreMouseMode"))
        {
            restoreDefaultMouseMode_ = ((String)evt.getNewValue()).equalsIgnoreCase("true");
        }
        else if (evt.getPropertyName().equals(UPDATE_STATS_PROPERTY))
        {
            // When this is false, updateStatistics returns at once and sends nothing, not even the
            // NO_DEVICE placeholder.
            updateStatistics_ = ((String)evt.getNewValue()).equalsIgnoreCase("true");
        }
    } 
    
    /**
     * Wraps the name and value in a PropertyChangeRoutable whose old value is null and sends it
     * through the channel; it is dropped if no consumer is linked.
     */
    private void sendPropertyChange(String name, String value)
    {
        sendEvent(new PropertyChangeRoutable(this, name, null, value));
    }
    
    /** 
     * Handles a change in connection status.
     *  
     * Notifies listeners that the connection is connected or disconnected.
     * @param status True if the device is now open and connected.
     */
    public void notifyConnected(boolean status)
    {
        // Acts only on a real change, so a repeated status sends nothing. For example, a second
        // notifyConnected(false) after a close emits neither the __active__ property nor a status
        // event.
        if (isConnected_ != status)
        {
            isConnected_ = status;
            sendPropertyChange("__active__", Boolean.toString(status));
            sendConnectionStatusEvent();
        }
    }
    
    @Override
    public void link(PushConsumer consumer) 
    {
        // A second link while a consumer is stored is ignored, so the first consumer stays until
        // unlink clears it.
        if (eventChannel_ != null) return;
        eventChannel_ = consumer;
        
        // Both placeholders go out first so the consumer has values before selectDevice and
        // updateStatistics possibly replace them with real device info and statistics. The
        // __active__ property is sent last to reflect the state after a possible open.
        sendPropertyChange(INFO_PROPERTY, NO_DEVICE);
        sendPropertyChange(STATS_PROPERTY, NO_DEVICE);
        selectDevice();
        updateAvailableDevices();
        updateStatistics();
        sendPropertyChange("__active__", Boolean.toString(isConnected_));
    }

    /**
     * Determines if a device is selected for use.  Attempts to reopen a device if the selection is unchanged.
     */
    private void selectDevice()
    {
        // Any held device is closed before selecting, even when the same name is selected again,
        // so reselecting reopens that device rather than keeping the old handle.
        if (device_ != null)
        {    // A device is currently claimed
            if (device_.toString().equals(deviceName_))
            {    // The same device is being reselected.  Reopen to revalidate
                log_.fine("Reselected the same device.");
            }
            // closeDevice leaves device_ null, which the search below relies on: device_ stays
            // null when no discovered device matches the name.
            closeDevice();
        }
        // A null or empty name is normalized to null and nothing is opened.
        if ((deviceName_ == null) || deviceName_.isEmpty())
        {
            log_.info("No device selected");
            deviceName_ = null;
            return;
        }
        log_.info("Update to use \"" + deviceName_ + "\"");
        // Devices are matched by exact equality of toString() against the name within the filtered
        // discovery list, and the first match wins.
        Collection<Device> devices = Discovery.getInstance().getDevices(filter_);
        for (Device device : devices)
        {
            if (device.toString().equals(deviceName_))
            {
                device_ = device;
                break;
            }
        }
        if (device_ == null) 
        {
            log_.info("Device not found (" + devices.size() + "): " + deviceName_);
            return;
        }
        // openDevice can set device_ back to null if the open fails.
        openDevice();
    }
    
    /**
     * Puts the list of available devices up on the screen.
     * Also claims the first available device if none is claimed.
     */
    private void updateAvailableDevices()
    {
        Collection<Device> devices = null;
        String comboSelect;

        // With autodetect off, discovery events and filter changes leave both the device and the
        // published device list untouched.
        if (!autodetectDevices_)
        {
            return;
        }
        devices = Discovery.getInstance().getDevices(filter_);
        // A held device that is no longer reported by discovery is closed, which clears device_ so
        // the block below can take another one.
        if ((device_ != null) && !devices.contains(device_))
        {    // Currently claimed device is gone
            closeDevice();
        }
        if (device_ == null)
        {    // We need a device to support.  Take the first one found
            // iterator().next() on an empty collection throws NoSuchElementException; it is caught
            // and the name is set to "", meaning nothing is selected. Otherwise the first device
            // listed is selected and opened.
            try
            {
                deviceName_ = devices.iterator().next().toString();
                selectDevice();
            }
            catch (NoSuchElementException ex)
            {
                deviceName_ = "";
            }
        }
        // Names are collected in the collection's iteration order to build the choices offered to
        // the combo box.
        String [] deviceHandles = new String[devices.size()];
        int idx = 0;
        for (Device dev : devices)
        {
            deviceHandles[idx] = dev.toString();
            idx++;
        }
        // The property string combines the current selection with the available names and is
        // published as downstreamDevice.
        comboSelect = ControlPanelComboBox.generatePropertyString(deviceName_, deviceHandles);
        log_.info("Enable device: " + deviceName_ + "\n   " + comboSelect);
        sendPropertyChange("downstreamDevice", comboSelect);
    }
    
    /**
     * Opens the device supporting the specified interface
     */
    private void openDevice()
    {
        // Clearing stats_ makes the first getStatistics call after this open receive null instead
        // of a snapshot from an earlier device.
        stats_ = null;
        // The device is opened with this object as its listener, so reads come back through
        // handleRead. On failure device_ is cleared but no disconnect notification is sent,
        // because isConnected_ was already cleared by the preceding close.
        if (device_.open(this) != FreespaceErrorCodes.FREESPACE_SUCCESS)
        {
            device_ = null;
            return;
        }        
        notifyConnected(true);
        sendPropertyChange(INFO_PROPERTY, device_.toDetailedString());
    }
    
    /**
     * Close the device, if open.
     */
    private void closeDevice()
    {
        // The mouse mode is restored before close because restoreMouseMode needs the device still
        // held and open to send its messages.
        if (device_ != null)
        {    // Perform actions that are needed to cleanly close a connection
            restoreMouseMode();
            device_.close();
            
        }
        // The state is reset and the disconnect is reported even when no device was held;
        // notifyConnected only emits something if the status actually changes.
        device_ = null;
        stats_ = null;
        notifyConnected(false);
        sendPropertyChange(INFO_PROPERTY, NO_DEVICE);
    } 
    
    @Override
    public void unlink() 
    {
        // Closing happens before the consumer is cleared so that the disconnect, the NO_DEVICE
        // info and, via updateStatistics, the NO_DEVICE statistics still reach it.
        if (eventChannel_ == null) return;
        closeDevice();
        updateStatistics();
        eventChannel_ = null;
    }
      
    /**
     * Sends the event through the event channel.
     * @param event The event to send.
     */
    private void sendEvent(Event event)
    {
        // Events produced while no consumer is linked are discarded rather than queued.
        if (eventChannel_ == null) return;
        eventChannel_.push(event);
    }

    /**
     * Sends the connection status event, based on the interface supported.
     */
    protected void sendConnectionStatusEvent()
    {
        // interface_ chooses the event type: 0 sends ConnectionStatusEvent and 1 sends
        // BootloaderConnectionStatusEvent. Any other value sends nothing and logs a warning on
        // each call, which includes every second tick.
        switch (interface_)
        {
        case DEFAULT_INTERFACE:
            sendEvent(new ConnectionStatusEvent(isConnected_));
            break;
        case ZEBRA_BOOTLOADER_INTERFACE:
            sendEvent(new BootloaderConnectionStatusEvent(isConnected_));
        	break;
        default:
            log_.warning("Unsupported interface: " + interface_);
        }
    }
    
    /** 
     * Updates the call in and out statistics and stores the statistics event.
     */
    private void updateStatistics()
    {
        if (!updateStatistics_) return;
        if (device_ == null)
        {
            sendPropertyChange(STATS_PROPERTY, NO_DEVICE);
            return;
        }
        // The previous snapshot, or null right after an open or close, is passed in, and the
        // returned object replaces it before its text is published.
        stats_ = device_.getStatistics(stats_);
        sendPropertyChange(STATS_PROPERTY, stats_.toString());
    }
    
    /**
     * Handles a device removed notification by marking the connection as lost.
     * 
     * @param device The device that was removed.
     */
    public void deviceRemovedNotification(final Device device) 
    { 
        // This only marks the connection as lost; device_ is still held, so commands keep
        // targeting it until a close or a new selection.
        notifyConnected(false);
    }
    
    /**
     * Restores Maestro to known good state.
     */
    private void restoreMouseMode()
    {
        HidOutMsg msg2;
        DataModeControlV2RequestEvent mode2;
        FreespaceMsgOutDataModeRequest f;

        // Only acts when restoring is enabled and a device is held. Two requests are built: a data
        // mode request with mouse movement enabled, and a V2 control request that sets the FM
        // operating mode and selects mouse packets. They are sent with sendMessage rather than the
        // async call that push uses.
        if (restoreDefaultMouseMode_ && (device_ != null))
        {
            f = new FreespaceMsgOutDataModeRequest();
            f.setEnableMouseMovement(true);
            mode2 = new DataModeControlV2RequestEvent();
            mode2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
            mode2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FM);
            mode2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
            mode2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.MOUSE);
            msg2 = mode2.getHidOutMsg(device_.getHidVer());
            device_.sendMessage(f);
            device_.sendMessage(msg2);
        }
    }
    
    /**
     * Converts device read messages to generated events.
     * 
     * @param d The device returned
     * @param msg The HID message returned
     * @param rc The in command status (success or failure).
     * @param ts The timestamp the message was processed in milliseconds since epoch.
     */
    public void handleRead(final Device d, final HidInMsg msg, final int rc, final long ts) 
    { 
        Event event = null;
        FreespaceMsgInProductIDResponseBLE msgBLEPid;
        FreespaceMsgInProductIDResponse msgPid;
        DeviceIdentification deviceId, deviceBLEId;
        
        // A nonzero status code or a null message is dropped silently, so failed reads never
        // become events.
        if (rc != 0)
        {    // Failure
            return;
        }
        if (msg == null)
        {
            return;
        }
        
        // Decode the message
        switch (msg.getMsgType())
        {
        case FREESPACE_MESSAGE_BATTERYLEVEL:
            event = new BatteryLevelReportEvent(msg);
            break;
        case FREESPACE_MESSAGE_BODYFRAME:
            event = new BodyFrameMotionReportEvent(msg);
            break;
        case FREESPACE_MESSAGE_DATAMODERESPONSE:
            // The data mode response is decoded with the HID version of d, the device that
            // reported it, whereas the product ID branches below read their IDs from device_.
            event = new DataModeResponseEvent(msg, d.getHidVer());
            break;
        case FREESPACE_MESSAGE_DEBUGRESPONSE:
            event = new DebugMessageInEvent(msg);
            break;
        case FREESPACE_MESSAGE_DFUSTATUSRESPONSE:
            event = new DfuStatusResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_FTASTATUSRESPONSE:
            event = new FactCalDongleStatusEvent(msg);
            break;
        // All five FRS read response variants become the same read event type, and the four write
        // variants below become one write event type.
        case FREESPACE_MESSAGE_FRSDONGLEREADRESPONSE:
        case FREESPACE_MESSAGE_FRSEFLASHREADRESPONSE:
        case FREESPACE_MESSAGE_FRSLOOPREADRESPONSE:
        case FREESPACE_MESSAGE_FRSREADRESPONSE:
        case FREESPACE_MESSAGE_FRSREADRESPONSEBLE:
            event = new FrsReadResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_FRSDONGLEWRITERESPONSE:
        case FREESPACE_MESSAGE_FRSEFLASHWRITERESPONSE:
        case FREESPACE_MESSAGE_FRSLOOPWRITERESPONSE:
        case FREESPACE_MESSAGE_FRSWRITERESPONSE:
            event = new FrsWriteResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_LINKSTATUS:
            event = new LinkQualityStatusResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_PAIRINGRESPONSE:
            event = new PairingResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_PRODUCTIDRESPONSEBLE:
            // For a BLE product ID response, the interface contract number is set to 0 and the
            // hardware platform and revision are zeroed. The watermark packs major<<24 | minor<<16
            // | patch, so version 2.3.5 gives the string "2.3.5" and the watermark 33554432 +
            // 196608 + 5 = 33751045.
            msgBLEPid = (FreespaceMsgInProductIDResponseBLE)msg;
            deviceBLEId = new DeviceIdentification();
            deviceBLEId.setSoftwarePartNumber(msgBLEPid.getSwPartNumber());
            deviceBLEId.setSoftwareBuildNumber(msgBLEPid.getSwBuildNumber());
            deviceBLEId.setSoftwareInterfaceContractNumber(0L);
            deviceBLEId.setSoftwareVersion(String.valueOf(msgBLEPid.getSwVersionMajor()) + "." +
                   String.valueOf(msgBLEPid.getSwVersionMinor()) + "." +
                   String.valueOf(msgBLEPid.getSwVersionPatch()));
            deviceBLEId.setWatermark((msgBLEPid.getSwVersionMajor() << 24)|(msgBLEPid.getSwVersionMinor() << 16)|(msgBLEPid.getSwVersionPatch()));
            // The following are not used
            deviceBLEId.setHardwarePlatformId(0); 
            deviceBLEId.setHardwareRevision(0);
            // These two are useful
            deviceBLEId.setDeviceSerialNumber(String.valueOf(msgBLEPid.getSerialNumber()));
            deviceBLEId.setDeviceClass(msgBLEPid.getDeviceClass());
            // Product ID, vendor ID and HID version come from device_, the selected device, not
            // from d; the HID version is stored as the string form of its enum ordinal.
            deviceBLEId.setUsbProductId(device_.getProductId());
            deviceBLEId.setVendorId(device_.getVendorId());
            deviceBLEId.setHidVer("" + device_.getHidVer().ordinal());
            // NOTE: the following fields are uninitialized for the BLE PID response
            // platform, codename
            event = new HidDeviceIdentificationEvent(deviceBLEId);
            break;
        case FREESPACE_MESSAGE_PRODUCTIDRESPONSE:
            // Same construction as the BLE branch, except that the real interface contract number
            // is copied and the startup field is also set.
            msgPid = (FreespaceMsgInProductIDResponse)msg;
            deviceId = new DeviceIdentification();
            deviceId.setSoftwarePartNumber(msgPid.getSwPartNumber());
            deviceId.setSoftwareBuildNumber(msgPid.getSwBuildNumber());
            deviceId.setSoftwareInterfaceContractNumber(msgPid.getSwicn());
            deviceId.setSoftwareVersion(String.valueOf(msgPid.getSwVersionMajor()) + "." +
                   String.valueOf(msgPid.getSwVersionMinor()) + "." +
                   String.valueOf(msgPid.getSwVersionPatch()));
            deviceId.setWatermark((msgPid.getSwVersionMajor() << 24)|(msgPid.getSwVersionMinor() << 16)|(msgPid.getSwVersionPatch()));
            // The following are not used
            deviceId.setHardwarePlatformId(0); 
            deviceId.setHardwareRevision(0);
            // These two are useful
            deviceId.setDeviceSerialNumber(String.valueOf(msgPid.getSerialNumber()));
            deviceId.setDeviceClass(msgPid.getDeviceClass());
            deviceId.setUsbProductId(device_.getProductId());
            deviceId.setVendorId(device_.getVendorId());
            deviceId.setHidVer("" + device_.getHidVer().ordinal());
            deviceId.setStartup(msgPid.getStartup());
            event = new HidDeviceIdentificationEvent(deviceId);
            break;
        case FREESPACE_MESSAGE_MOTIONENGINEOUTPUT:
            event = new MotionEngineOutputEvent(msg);
            break;
        case FREESPACE_MESSAGE_BODYUSERFRAME:
            event = new BodyUserFrameMotionReportEvent(msg);
            break;
        case FREESPACE_MESSAGE_FSPAUTHENTICATION:
            event = new FSPAuthenticationEvent(msg);
            break;
        case FREESPACE_MESSAGE_DCEOUTPUT:
            // The DCE output and SDA variants are cast to their message classes so the matching
            // makeSensorEvent overload is chosen; a message whose runtime class disagrees with its
            // type throws ClassCastException.
            event = SensorDirectAccessGen4.makeSensorEvent((FreespaceMsgInDceOutput)msg);
            break;
        case FREESPACE_MESSAGE_DCEOUTV2:
            event = SensorDirectAccessGen4.makeSensorEvent((FreespaceMsgInDceOutV2)msg);
            break;
        case FREESPACE_MESSAGE_DCEOUTV3:
            event = SensorDirectAccessGen4.makeSensorEvent((FreespaceMsgInDceOutV3)msg);
            break;
        case FREESPACE_MESSAGE_DCEOUTV4:
            event = SensorDirectAccessGen4.makeSensorEvent((FreespaceMsgInDceOutV4)msg);
            break;
        case FREESPACE_MESSAGE_PARAMETERRESPONSE:
            event = new ParameterResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_PERRESPONSE:
            event = new PerResponseEvent((FreespaceMsgInPerResponse)msg);
            break;
        case FREESPACE_MESSAGE_SDA:
            event = SensorDirectAccessGen4.makeSensorEvent((FreespaceMsgInSDA)msg);
            break;
        case FREESPACE_MESSAGE_SUPERSDA:
            event = SensorDirectAccessGen4.makeSensorEvent((FreespaceMsgInSuperSDA)msg);
            break;
        case FREESPACE_MESSAGE_STATISTICSRESPONSE:
            event = new StatisticsResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_USERFRAME:
            event = new UserFramePositionReportEvent(msg);
            break;
        case FREESPACE_MESSAGE_USBBOOTSTATUS:
            // The bootloader status event is given the product ID of the selected device.
            event = new BootloaderUsbStatusResponseEvent(msg, device_.getProductId());
            break;
        case FREESPACE_MESSAGE_BUTTONTESTMODERESPONSE:
            event = new ButtonTestModeResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_SENSORDRIVERRESPONSE:
            event = new SensorDriverResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_SENSORACCESSRESPONSE:
            event = new SensorAccessResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_DATAMODECONTROLV2RESPONSE:
            event = new DataModeControlV2ResponseEvent(msg);
            break;
        case FREESPACE_MESSAGE_SENSORPERIODRESPONSE:
            event = new SensorPeriodResponseEvent(msg);
            break;
        // Message types not listed here produce no event.
        default:
            break;
        }
        
        // Only a successfully decoded, non-null event is pushed, and it is dropped by sendEvent if
        // no consumer is linked.
        if (event != null) sendEvent(event);
    }

    /**
     * Part of the interface to supply commands.  This base
     * class does not care.
     * 
     * @param device The device that was removed.
     */
    public void notifyRemoved(final Device device) 
    { /* Do nothing */ }

    /**
     * Part of the interface to supply commands.  This base
     * class does not care.
     *
     * @param device The device returned
     * @param msg The HID message returned
     * @param rc The in command status (success or failure).
     */
    public void handleSend(final Device device, final HidOutMsg msg, final int rc) 
    { /* Do nothing */ }

}
