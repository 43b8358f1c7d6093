/*
 * Carries one outcome of the USB bootloader state machine as a BOOTLOADER_USB_RESPONSE event, with
 * an optional text argument; the states send these and UsbBootloaderUpgradeUi turns them into
 * status and progress properties.
 */
package com.cydezo.dodonpa.bootloader.usb;

import com.cydezo.cyclone.eventchannel.Event;

public class UsbBootloaderResponseEvent extends Event
{
    public enum Response
    {
        APPLICATION_READY,
        BOOTLOADER_READY,
        BOOTLOADER_NOT_READY,
        DOWNLOAD,
        PROGRESS,
        COMPLETED_PROGRAM,
        FAILED,
        READ_VERSION,
        ;
    }

    private final Response rsp_;
    /**
     * Null when the one-argument constructor is used; PROGRESS carries a percentage string such as
     * "100".
     */
    private final String arg_;

    public UsbBootloaderResponseEvent(Response rsp)
    {
        super(EventType.BOOTLOADER_USB_RESPONSE);
        rsp_ = rsp;
        arg_ = null;
    }

    public UsbBootloaderResponseEvent(Response rsp, String arg)
    {
        super(EventType.BOOTLOADER_USB_RESPONSE);
        rsp_ = rsp;
        arg_ = arg;
    }

    public Response getResponse()
    {
        return rsp_;
    }

    public String getArgument()
    {
        return arg_;
    }
}
