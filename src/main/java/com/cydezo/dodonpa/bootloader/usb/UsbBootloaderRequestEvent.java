/*
 * Carries a bootloader command to the manager as a BOOTLOADER_USB_REQUEST event, with an optional
 * string argument the manager uses as the filename for PROGRAM and VERIFY.
 */
package com.cydezo.dodonpa.bootloader.usb;

import com.cydezo.cyclone.eventchannel.Event;

public class UsbBootloaderRequestEvent extends Event {
    public enum Request {
        IS_BOOTLOADER_READY,
        RESET,
        PROGRAM,
        VERIFY,
        LAUNCH,
        ABORT,
        READ_VERSION
    };

    private final Request req_;
    private final String arg_;

    /**
     * The argument is null, so a PROGRAM or VERIFY built this way stores a null filename.
     */
    public UsbBootloaderRequestEvent(Request req) {
        super(EventType.BOOTLOADER_USB_REQUEST);
        req_ = req;
        arg_ = null;
    }

    public UsbBootloaderRequestEvent(Request req, String arg) {
        super(EventType.BOOTLOADER_USB_REQUEST);
        req_ = req;
        arg_ = arg;
    }

    public Request getRequest() {
        return req_;
    }

    public String getArgument() {
        return arg_;
    }
}
