/*
 * Bootloader-ready resting state: entering reports BOOTLOADER_READY, and each request becomes a
 * bootloader command or reset sent through the parent. Most requests are followed by a transition.
 * PROGRAM and VERIFY move to Download, LAUNCH and RESET to NotConnected, and an application
 * connection to Application. ABORT and READVER send their command but stay in Idle.
 */
package com.cydezo.dodonpa.bootloader.usb;

import com.cydezo.fsp.hid.bootloader.BootloaderUsbCommandEvent;
import com.cydezo.fsp.hid.genericOut.ResetToBootloaderEvent;

public class UsbBootloaderStateIdle implements UsbBootloaderState
{
    private UsbBootloaderToken tok_ = null;

    @Override
    public void enter(UsbBootloaderToken tok) throws UsbBootloaderException
    {
        tok_ = tok;

        tok_.getParent().sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.BOOTLOADER_READY));
    }

    @Override
    public void exit(UsbBootloaderToken tok) throws UsbBootloaderException
    {
        return;
    }

    @Override
    public void handleEvent(UsbBootloaderState.EVENT ev) throws UsbBootloaderException
    {
        if (ev == UsbBootloaderState.EVENT.RESET)
        {
            tok_.getParent().sendEvent(new ResetToBootloaderEvent(tok_.getParent().getDest()));
            // The reset request goes out before the transition, so the next connection event is
            // handled by NotConnected.
            tok_.getParent().transition(this, new UsbBootloaderStateNotConnected(), "reset");
        }

        else if (ev == UsbBootloaderState.EVENT.APPLICATION_CONNECTED)
        {
            tok_.getParent().transition(this, new UsbBootloaderStateApplication(), "reset");
        }

        else if (ev == UsbBootloaderState.EVENT.LAUNCH)
        {
            tok_.getParent().sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.LAUNCH));
            // After the launch command the machine waits in NotConnected, where only a connection
            // event moves it on.
            tok_.getParent().transition(this, new UsbBootloaderStateNotConnected(), "launch");
        }

        else if (ev == UsbBootloaderState.EVENT.PROGRAM)
        {
            tok_.getParent().sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.PROGRAM));
            // PROGRAM and VERIFY share the Download state, which sends blocks the same way for
            // both. The only difference at the end is the auto-program marker, and that depends on
            // the token, not on which command was sent here.
            tok_.getParent().transition(this, new UsbBootloaderStateDownload(), "program");
        }

        else if (ev == UsbBootloaderState.EVENT.VERIFY)
        {
            tok_.getParent().sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.VERIFY));
            tok_.getParent().transition(this, new UsbBootloaderStateDownload(), "verify");
        }

        else if (ev == UsbBootloaderState.EVENT.ABORT)
        {
            // ABORT and READVER only forward a command and keep this state, unlike their handling
            // in Download.
            tok_.getParent().sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.ABORT));
        }
        else if (ev == UsbBootloaderState.EVENT.READVER)
        {
            tok_.getParent().sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.READVER));
        }
    }

    @Override
    public String getName() { return "BootloaderIdle"; }
}
