/*
 * Bridges a control panel and the bootloader manager. propertyChange maps names such as program,
 * verify or reset to UsbBootloaderRequestEvent pushes, attaching the filename saved by an earlier
 * filename change. push receives BOOTLOADER_USB_RESPONSE events, and handleResponse rewrites them
 * as status or progress properties. All output goes through the linked consumer and is dropped
 * while none is linked.
 */
package com.cydezo.dodonpa.bootloader.usb;

import com.cydezo.cyclone.console.ControlPanelFilename;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

public class UsbBootloaderUpgradeUi implements PushProcessor
{
    /**
     * Declares requests as output and only responses as input, which matches what propertyChange
     * emits and push handles.
     */
    private static final Event.EventType[] EVENTS_SUPPLIED = {Event.EventType.BOOTLOADER_USB_REQUEST};
    private static final Event.EventType[] EVENTS_DESIRED = {Event.EventType.BOOTLOADER_USB_RESPONSE};

    private static Logger log_ = Logger.getLogger(UsbBootloaderUpgradeUi.class.getName());

    private PushConsumer consumer_;
    /**
     * Starts empty and is replaced on each filename change; program and verify send whatever it
     * holds at that moment.
     */
    private String filename_ = "";

    @Override
    public Event.EventType[] getEventsDesired()
    {
        return EVENTS_DESIRED;
    }

    @Override
    public void push(Event event)
    {
        switch (event.getType())
        {
            case BOOTLOADER_USB_RESPONSE:
            {
                // The cast assumes every BOOTLOADER_USB_RESPONSE event is a
                // UsbBootloaderResponseEvent.
                handleResponse((UsbBootloaderResponseEvent) event);
            }
            break;

            default:
                break;
        }
    }

    private void handleResponse(UsbBootloaderResponseEvent rsp)
    {
        switch (rsp.getResponse())
        {
            case APPLICATION_READY:
            {
                setStatus("Application Ready");
            }
            break;

            case BOOTLOADER_READY:
            {
                setStatus("Bootloader Ready");
            }
            break;

            case DOWNLOAD:
            {
                setStatus("Downloading code");
            }
            break;

            case COMPLETED_PROGRAM:
            {
                setStatus("Programming completed successfully");
            }
            break;

            case FAILED:
            {
                setStatus("FAILED");
            }
            break;

            case PROGRESS:
            {
                // Progress and version text both arrive as the event argument. The version text
                // goes to the same status property as the fixed messages, so it replaces the last
                // state message.
                setProperty("progress", rsp.getArgument());
            }
            break;

            case READ_VERSION:
            {
                setProperty("status", rsp.getArgument());
            }
            break;

            // BOOTLOADER_NOT_READY and any other response end here and change nothing.
            default:
                break;
        }
    }

    @Override
    public void link(PushConsumer consumer)
    {
        consumer_ = consumer;
    }

    @Override
    public void unlink()
    {
        consumer_ = null;
    }

    @Override
    public Event.EventType[] getEventsSupplied()
    {
        return EVENTS_SUPPLIED;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String name = evt.getPropertyName();

        // Null or empty names are ignored; names matching no branch fall through and do nothing.
        if (name == null || name.isEmpty()) return;

        if (name.equals("filename"))
        {
            // Only the value returned by ControlPanelFilename.getFilename is stored, not the raw
            // property value.
            filename_ = ControlPanelFilename.getFilename((String) evt.getNewValue());
        }

        else if (name.equals("reset"))
        {
            sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.RESET));
        }

        else if (name.equals("program"))
        {
            sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.PROGRAM, filename_));
        }

        else if (name.equals("verify"))
        {
            sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.VERIFY, filename_));
        }

        else if (name.equals("launch"))
        {
            sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.LAUNCH));
        }

        else if (name.equals("readver"))
        {
            sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.READ_VERSION));
        }

        else if (name.equals("device") && consumer_ != null)
        {
            // This branch checks the consumer in its condition because it pushes directly rather
            // than through sendEvent; the device value is passed on with an extra label argument.
            consumer_.push(new PropertyChangeRoutable(this, "device",
                    null,
                    evt.getNewValue(),
                    "USB Code Download"));
        }
    }

    /**
     * Drops the event when no consumer is linked, for example before link or after unlink.
     */
    private void sendEvent(Event event)
    {
        if (consumer_ != null)
        {
            consumer_.push(event);
        }
    }

    private void setStatus(String value)
    {
        setProperty("status", value);
    }

    private void setProperty(String name, String value)
    {
        // The old value is always passed as null, and the log line is written only when a push is
        // actually made.
        if (consumer_ != null)
        {
            log_.fine("Set property: " + name + " = " + value);
            consumer_.push(new PropertyChangeRoutable(this, name, null, value));
        }
    }
}
