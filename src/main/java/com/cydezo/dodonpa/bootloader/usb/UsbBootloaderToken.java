/*
 * Shared context passed to each state on entry. It holds the manager used for sending events and
 * transitions, the image filename read by Download, the latest bootloader status report read on
 * STATUS, and the auto-program step marker.
 */
package com.cydezo.dodonpa.bootloader.usb;

import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent;

public class UsbBootloaderToken
{
    private final UsbBootloaderManager parent_;

    /**
     * In the shown states, only Download changes this, moving START_PROGRAM or START_VERIFY to its
     * DONE value when a pass finishes.
     */
    public enum AUTO_PROGRAM_STATES
    {
        IDLE,
        ACTIVATED,
        DONE_RESET,
        START_VERIFY,
        DONE_VERIFY,    // Set by download state
        START_PROGRAM,
        DONE_PROGRAM,   // Set by download state
        DONE_LAUNCH_APP
    }

    private String filename_ = null;
    /**
     * Null until setStatus is called; Download reads it on every STATUS event.
     */
    private BootloaderUsbStatusResponseEvent status_ = null;
    private AUTO_PROGRAM_STATES autoProgram_ = AUTO_PROGRAM_STATES.IDLE;

    public UsbBootloaderToken(UsbBootloaderManager parent)
    {
        parent_ = parent;
    }

    public String getFilename()
    {
        return filename_;
    }

    public void setFilename(String filename)
    {
        filename_ = filename;
    }

    public UsbBootloaderManager getParent()
    {
        return parent_;
    }

    public BootloaderUsbStatusResponseEvent getStatus()
    {
        return status_;
    }

    public void setStatus(BootloaderUsbStatusResponseEvent status)
    {
        status_ = status;
    }

    public AUTO_PROGRAM_STATES getAutoProgram()
    {
        return autoProgram_;
    }

    public void setAutoProgram(AUTO_PROGRAM_STATES autoProgram)
    {
        autoProgram_ = autoProgram;
    }
}
