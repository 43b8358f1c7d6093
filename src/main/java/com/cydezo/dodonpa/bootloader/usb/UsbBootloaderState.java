/*
 * Contract for the states of the USB bootloader machine; each shown implementation stores the
 * token only in enter, so enter must run before handleEvent.
 */
package com.cydezo.dodonpa.bootloader.usb;

public interface UsbBootloaderState
{
    public void enter(UsbBootloaderToken tok) throws UsbBootloaderException;
    public void exit(UsbBootloaderToken tok) throws UsbBootloaderException;
    public void handleEvent(EVENT ev) throws UsbBootloaderException;
    public String getName();

    public enum EVENT
    {
        PROGRAM,
        VERIFY,
        LAUNCH,
        RESET,
        ABORT,
        BOOTLOADER_CONNECTED,
        APPLICATION_CONNECTED,
        STATUS,
        READVER,
        ;
    }
}
