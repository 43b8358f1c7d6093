/*
 * Waiting state with no known device link: it does nothing on entry or exit and moves on only when
 * a connection event arrives. An application connection leads to Application. A bootloader
 * connection first requests a status report, then leads to Idle.
 */
package com.cydezo.dodonpa.bootloader.usb;

import com.cydezo.fsp.hid.bootloader.BootloaderUsbCommandEvent;
import com.cydezo.fsp.hid.genericOut.ResetToBootloaderEvent;

public class UsbBootloaderStateNotConnected implements UsbBootloaderState
{
    private UsbBootloaderToken tok_ = null;

    @Override
    public void enter(UsbBootloaderToken tok) throws UsbBootloaderException
    {
        // Only the token is kept; unlike the other states, entry sends no response event.
        tok_ = tok;
    }

    @Override
    public void exit(UsbBootloaderToken tok) throws UsbBootloaderException
    {
        return;
    }

    @Override
    public void handleEvent(EVENT ev) throws UsbBootloaderException
    {
        if (ev == UsbBootloaderState.EVENT.RESET)
        {
            // RESET only resends the reset request and keeps this state; the next connection event
            // decides where to go.
            tok_.getParent().sendEvent(new ResetToBootloaderEvent(tok_.getParent().getDest()));
        }

        else if (ev == UsbBootloaderState.EVENT.APPLICATION_CONNECTED)
        {
            tok_.getParent().transition(this, new UsbBootloaderStateApplication(), null);
        }

        else if (ev == UsbBootloaderState.EVENT.BOOTLOADER_CONNECTED)
        {
            // request status
            tok_.getParent().sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.STATUS_REQUEST));

            // Assume we're idle
            tok_.getParent().transition(this, new UsbBootloaderStateIdle(), null);
        }
    }

    @Override
    public String getName() { return "NotConnected"; }
}
