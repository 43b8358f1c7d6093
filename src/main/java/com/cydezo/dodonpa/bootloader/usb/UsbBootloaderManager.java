/*
 * Drives a USB bootloader through a state machine. Events from the channel arrive in push and
 * become FSM events on the current state, and results go back out as response events and property
 * changes. A token created here is shared with each state on enter and exit, and it carries the
 * filename, the last status and the auto-program stage. Auto-programming advances one step per
 * connection event: an application connect triggers reset, a bootloader connect triggers verify,
 * program or launch depending on the stage, and a later application connect ends the process.
 * Nothing is handled until link supplies a consumer.
 */
package com.cydezo.dodonpa.bootloader.usb;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.console.ControlPanelFilename;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.BootloaderConnectionStatusEvent;
import com.cydezo.cyclone.events.ConnectionStatusEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class UsbBootloaderManager implements PushProcessor {
    /**
     * Event types this processor pushes onto the channel; the array is returned as is, not copied.
     */
    private static final Event.EventType[] EVENTS_SUPPLIED = new Event.EventType[] {
        Event.EventType.BOOTLOADER_USB_COMMAND_EVENT,
        Event.EventType.BOOTLOADER_USB_DATA_EVENT,
        Event.EventType.BOOTLOADER_USB_RESPONSE,
        Event.EventType.GENERIC_OUT_RESET_TO_BOOTLOADER
    };

    /**
     * Event types the channel should deliver to push or propertyChange.
     */
    private static final Event.EventType[] EVENTS_DESIRED = new Event.EventType[] {
        Event.EventType.BOOTLOADER_CONNECTION_STATUS,
        Event.EventType.BOOTLOADER_USB_STATUS_EVENT,
        Event.EventType.BOOTLOADER_USB_REQUEST,
        Event.EventType.CONNECTION_STATUS,
        Event.EventType.PROPERTY_CHANGE_ROUTABLE
    };

    private static Logger log_ = Logger.getLogger(UsbBootloaderManager.class.getName());

    /**
     * Maps lowercase command names to FSM events for handleState; lookup is exact, so "Reset" maps
     * to nothing.
     */
    private static final Map<String, UsbBootloaderState.EVENT> STATE_EVENT_MAPPING = new HashMap<String, UsbBootloaderState.EVENT>();
    static {
        STATE_EVENT_MAPPING.put("reset", UsbBootloaderState.EVENT.RESET);
        STATE_EVENT_MAPPING.put("program", UsbBootloaderState.EVENT.PROGRAM);
        STATE_EVENT_MAPPING.put("verify", UsbBootloaderState.EVENT.VERIFY);
        STATE_EVENT_MAPPING.put("launch", UsbBootloaderState.EVENT.LAUNCH);
        STATE_EVENT_MAPPING.put("abort", UsbBootloaderState.EVENT.ABORT);
        STATE_EVENT_MAPPING.put("readver", UsbBootloaderState.EVENT.READVER);
    }

    private PushConsumer consumer_;
    /**
     * Set from each bootloader connection status, cleared after an auto-program launch, and read
     * to answer IS_BOOTLOADER_READY.
     */
    private boolean deviceConnected_;
    /**
     * Shared with every state through enter and exit; holds the filename, latest status and
     * auto-program stage.
     */
    private UsbBootloaderToken bootloaderToken_ = null;
    private UsbBootloaderState state_ = null;
    /**
     * Either 1 or 4, chosen by the "device" property and exposed through getDest.
     */
    private int dest_ = 1;
    /**
     * Starts true, so application connection events are ignored until the "disableappcheck"
     * property is set to something other than "true".
     */
    private boolean disableAppCheck_ = true;

    public UsbBootloaderManager() {
        bootloaderToken_ = new UsbBootloaderToken(this);
        // this object will be the first state in the FSM
        state_ = new UsbBootloaderStateNotConnected();

        try {
            // Any exception from entering the first state is discarded, so construction always
            // completes with the not-connected state current.
            state_.enter(bootloaderToken_);
        } catch (UsbBootloaderException e) {
        }
    }

    @Override
    public Event.EventType[] getEventsDesired() {
        return UsbBootloaderManager.EVENTS_DESIRED;
    }

    @Override
    public Event.EventType[] getEventsSupplied() {
        return UsbBootloaderManager.EVENTS_SUPPLIED;
    }

    public int getDest() {
        return dest_;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("autoprogram")) {
            setAutoProgram((String) evt.getNewValue());
        } else if (evt.getPropertyName().equals("disableappcheck")) {
            // Boolean.valueOf is true only for "true" in any case, so null or any other text turns
            // the application check back on.
            disableAppCheck(Boolean.valueOf((String) evt.getNewValue()));
        } else if (evt.getPropertyName().equals("filename")) {
            // The file the auto-program sequence verifies and programs.
            setFilename(ControlPanelFilename.getFilename((String) evt.getNewValue()));
        } else if (evt.getPropertyName().equals("device")) {
            // Only the parsed value "LOOP" selects 4; every other device value selects 1.
            if (ControlPanelComboBox.parsePropertyValue((String) evt.getNewValue()).equals("LOOP")) {
                dest_ = 4;
            } else {
                dest_ = 1;
            }
        }
    }

    /**
     * True only once the launch step of auto-programming has been issued.
     */
    public boolean autoProgramComplete() {
        return bootloaderToken_.getAutoProgram() == UsbBootloaderToken.AUTO_PROGRAM_STATES.DONE_LAUNCH_APP;
    }

    @Override
    public void push(Event event) {
        // Events that arrive before link, or after unlink, are dropped without being processed.
        if (consumer_ == null) {
            return;
        }

        try {
            switch (event.getType()) {
            case CONNECTION_STATUS:
                // With the check disabled, application connect and disconnect events do nothing.
                if (disableAppCheck_) {
                    break;
                }

                // On connect the state first gets APPLICATION_CONNECTED; if auto-programming was
                // just activated it then gets RESET, and the next bootloader connection turns the
                // resulting DONE_RESET stage into VERIFY.
                if (((ConnectionStatusEvent) event).isDeviceConnected()) {
                    state_.handleEvent(UsbBootloaderState.EVENT.APPLICATION_CONNECTED);

                    if (bootloaderToken_.getAutoProgram() == UsbBootloaderToken.AUTO_PROGRAM_STATES.ACTIVATED) {
                        // need to handle RESET
                        state_.handleEvent(UsbBootloaderState.EVENT.RESET);
                        // The stage changes only after handleEvent returns; if it throws, the
                        // catch below skips this line and the stage stays ACTIVATED.
                        bootloaderToken_.setAutoProgram(UsbBootloaderToken.AUTO_PROGRAM_STATES.DONE_RESET);
                    }
                }

                // Ends the process when the application reconnects once the stage has reached
                // DONE_LAUNCH_APP.
                if (((ConnectionStatusEvent) event).isDeviceConnected() && autoProgramComplete() ) {
                    System.exit(0);
                }

                return;
            case BOOTLOADER_CONNECTION_STATUS:
                // Recorded for every status, connected or not, before any FSM event is raised.
                deviceConnected_ = ((BootloaderConnectionStatusEvent) event).isDeviceConnected();

                if (((BootloaderConnectionStatusEvent) event).isDeviceConnected()) {
                    state_.handleEvent(UsbBootloaderState.EVENT.BOOTLOADER_CONNECTED);

                    // Each bootloader connection advances auto-programming by one step based on
                    // the stored stage; any other stage, such as START_VERIFY, raises only
                    // BOOTLOADER_CONNECTED.
                    if (bootloaderToken_.getAutoProgram() == UsbBootloaderToken.AUTO_PROGRAM_STATES.DONE_VERIFY) {
                        // need to handle PROGRAM
                        state_.handleEvent(UsbBootloaderState.EVENT.PROGRAM);
                        bootloaderToken_.setAutoProgram(UsbBootloaderToken.AUTO_PROGRAM_STATES.START_PROGRAM);
                    } else if (bootloaderToken_.getAutoProgram() == UsbBootloaderToken.AUTO_PROGRAM_STATES.DONE_RESET) {
                        // need to handle VERIFY
                        state_.handleEvent(UsbBootloaderState.EVENT.VERIFY);
                        bootloaderToken_.setAutoProgram(UsbBootloaderToken.AUTO_PROGRAM_STATES.START_VERIFY);
                    } else if (bootloaderToken_.getAutoProgram() == UsbBootloaderToken.AUTO_PROGRAM_STATES.DONE_VERIFY) {
                        // need to handle PROGRAM
                        state_.handleEvent(UsbBootloaderState.EVENT.PROGRAM);
                        bootloaderToken_.setAutoProgram(UsbBootloaderToken.AUTO_PROGRAM_STATES.START_PROGRAM);
                    } else if (bootloaderToken_.getAutoProgram() == UsbBootloaderToken.AUTO_PROGRAM_STATES.DONE_PROGRAM) {
                        // need to handle LAUNCH
                        state_.handleEvent(UsbBootloaderState.EVENT.LAUNCH);
                        bootloaderToken_.setAutoProgram(UsbBootloaderToken.AUTO_PROGRAM_STATES.DONE_LAUNCH_APP);
                        // notify listeners that programming has completed
                        sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.COMPLETED_PROGRAM));
                        // Cleared so that IS_BOOTLOADER_READY reports not ready until the next
                        // bootloader connection status arrives.
                        deviceConnected_ = false; // ready for the next device
                    }
                }
                return;
            case BOOTLOADER_USB_STATUS_EVENT:
                BootloaderUsbStatusResponseEvent status = (BootloaderUsbStatusResponseEvent) event;
                // The status is stored in the token before STATUS is raised, so the token already
                // holds it when the state handles the event.
                bootloaderToken_.setStatus(status);
                state_.handleEvent(UsbBootloaderState.EVENT.STATUS);

                String statusMsg = status.getState().toString() + ", " + status.getError().toString();
                setProperty("status", statusMsg);

                // While programming or verifying, the offset is reported as a progress offset. In
                // any other state the same offset and window fields are shown as part number and
                // version; for example, offset 12 and window 3 give the response text "12 : 3".
                if (status.getState() == BootloaderUsbStatusResponseEvent.States.STATE_PROGRAMMING ||
                        status.getState() == BootloaderUsbStatusResponseEvent.States.STATE_VERIFYING) {
                    String blOffsetMsg = Integer.toString(status.getOffset());
                    setProperty("blOffset", blOffsetMsg);

                    setProperty("blPartNum", "");
                    setProperty("blVersion", "");
                } else {
                    setProperty("blOffset", "");
                    setProperty("blPartNum", Integer.toString(status.getOffset()));
                    setProperty("blVersion", Integer.toString(status.getWindow()));

                    String str = Integer.toString(status.getOffset()) + " : "
                            + Integer.toString(status.getWindow());
                    sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.READ_VERSION, str));
                }

                return;
            case BOOTLOADER_USB_REQUEST:
                handleRequest((UsbBootloaderRequestEvent) event);
                return;
            }
        } catch (UsbBootloaderException ex) {
            // An exception from any FSM call ends this event's handling, so later token and
            // property updates for it are skipped.
            log_.info("Unhandled expection occured: " + ex.getMessage());
            return;
        }
    }

    private void handleRequest(UsbBootloaderRequestEvent event) {
        try {
            switch (event.getRequest()) {
            case IS_BOOTLOADER_READY:
                // Answers from the last connection status seen, without querying the device.
                if (deviceConnected_) {
                    sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.BOOTLOADER_READY));
                } else {
                    sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.BOOTLOADER_NOT_READY));
                }
                break;
            case RESET:
                state_.handleEvent(UsbBootloaderState.EVENT.RESET);
                break;
            case PROGRAM:
                // The filename is stored before the event so that it is in the token when PROGRAM
                // is handled; a request built without an argument stores null.
                setFilename(event.getArgument());
                state_.handleEvent(UsbBootloaderState.EVENT.PROGRAM);
                break;
            case VERIFY:
                // Same ordering as PROGRAM: the filename comes first, then the event.
                setFilename(event.getArgument());
                state_.handleEvent(UsbBootloaderState.EVENT.VERIFY);
                break;
            case LAUNCH:
                state_.handleEvent(UsbBootloaderState.EVENT.LAUNCH);
                break;
            case ABORT:
                state_.handleEvent(UsbBootloaderState.EVENT.ABORT);
                break;
            case READ_VERSION:
                state_.handleEvent(UsbBootloaderState.EVENT.READVER);
                break;
            }
        } catch (UsbBootloaderException ex) {
            // A failing request is logged, and no response event is sent for it.
            log_.info("Unhandled expection occured on " + event.getRequest().toString() + " : " + ex.getMessage());
        }
    }

    @Override
    public void link(PushConsumer consumer) {
        // Until this is called, push ignores every event, and sendEvent and setProperty drop their
        // output.
        consumer_ = consumer;
    }

    @Override
    public void unlink() {
        consumer_ = null;
    }

    /**
     * Exits the old state and enters the new one with the shared token. If exit throws, enter is
     * skipped. In either failure the error is logged and newState still becomes current and is
     * published as the "State" property.
     */
    public void transition(UsbBootloaderState oldState, UsbBootloaderState newState, String description) {
        try {
            oldState.exit(bootloaderToken_);
            newState.enter(bootloaderToken_);
        } catch (UsbBootloaderException e) {
            log_.warning("StateTransition exception: " + e.getMessage());
        }

        state_ = newState;
        setProperty("State", state_.getName());
        log_.info("StateTransition: " + oldState.getName() + " -> " + newState.getName() + ", " + description);
    }

    /**
     * Dropped silently when no consumer is linked.
     */
    public void sendEvent(Event event) {
        if (consumer_ != null) {
            consumer_.push(event);
        }
    }

    public void setFilename(String fileName) {
        log_.info("filename = " + fileName);
        bootloaderToken_.setFilename(fileName);
    }

    public void disableAppCheck(boolean disableAppCheck) {
        disableAppCheck_ = disableAppCheck;
    }

    /**
     * Raises the FSM event mapped to a command name; unknown names and null do nothing, and
     * exceptions from the state reach the caller.
     */
    public void handleState(String name) throws Throwable {
        UsbBootloaderState.EVENT state = UsbBootloaderManager.STATE_EVENT_MAPPING.get(name);

        if (state != null) {
            state_.handleEvent(state);
        }
    }

    /**
     * parseBoolean is true only for "true" ignoring case, which activates auto-programming from
     * its first step; anything else sets the stage to IDLE, so no later connection advances it.
     */
    private void setAutoProgram(String value) {
        if (Boolean.parseBoolean(value)) {
            bootloaderToken_.setAutoProgram(UsbBootloaderToken.AUTO_PROGRAM_STATES.ACTIVATED);
        } else {
            bootloaderToken_.setAutoProgram(UsbBootloaderToken.AUTO_PROGRAM_STATES.IDLE);
        }
    }

    /**
     * Publishes a property change with no old value; nothing is sent or logged when unlinked.
     */
    public void setProperty(String name, String value) {
        if (consumer_ != null) {
            log_.fine("Set property: " + name + " = " + value);
            consumer_.push(new PropertyChangeRoutable(this, name, null, value));
        }
    }
}
