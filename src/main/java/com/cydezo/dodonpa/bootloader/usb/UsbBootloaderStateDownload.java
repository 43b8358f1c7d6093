/*
 * Runs a program or verify pass driven by bootloader status reports: each STATUS event reads the
 * latest report stored on the token, loads the packaged image on first use, and sends the block
 * requested by offset and window. Progress percentages go to the parent, and exit reports
 * COMPLETED_PROGRAM or FAILED depending on success_. A ready, error-free report after at least one
 * block ends the pass in Idle. Any state other than programming or verifying ends it as a
 * bootloader error.
 */
package com.cydezo.dodonpa.bootloader.usb;

import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.dodonpa.dfu.UpdateQuery;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbCommandEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbDataEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.ResetToBootloaderEvent;

import java.io.IOException;

public class UsbBootloaderStateDownload implements UsbBootloaderState
{
    private UsbBootloaderToken tok_ = null;
    /**
     * Loaded lazily on the first programming or verifying report; Idle builds a new Download
     * object for each pass, so each pass loads the image again.
     */
    private PackagedImage image_ = null;
    /**
     * Offset of the last block sent, or -1 before any block. It separates a finished download from
     * one not yet started, and it stops the same block from being sent twice.
     */
    private int sentOffset_ = -1;
    /**
     * Read in exit to choose between COMPLETED_PROGRAM and FAILED. RESET, ABORT,
     * APPLICATION_CONNECTED and READVER leave it unchanged, so they report FAILED unless a null
     * block has already set it.
     */
    private boolean success_ = false;

    @Override
    public void enter(UsbBootloaderToken tok) throws UsbBootloaderException
    {
        success_ = false;
        tok_ = tok;

        tok_.getParent().sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.DOWNLOAD));
        // Reset on each entry so that a ready report arriving before any block is sent is not
        // taken as the end of the download.
        sentOffset_ = -1;
    }

    @Override
    public void exit(UsbBootloaderToken tok) throws UsbBootloaderException
    {
        if (success_)
        {
            tok_.getParent().sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.COMPLETED_PROGRAM));
        }
        else
        {
            tok_.getParent().sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.FAILED));
        }
    }

    @Override
    public String getName() { return "Data"; }

    @Override
    public void handleEvent(UsbBootloaderState.EVENT ev) throws UsbBootloaderException
    {
        if (ev == UsbBootloaderState.EVENT.RESET)
        {
            tok_.getParent().sendEvent(new ResetToBootloaderEvent(tok_.getParent().getDest()));
            tok_.getParent().transition(this, new UsbBootloaderStateNotConnected(), null);
        }
        else if (ev == UsbBootloaderState.EVENT.APPLICATION_CONNECTED)
        {
            tok_.getParent().transition(this, new UsbBootloaderStateApplication(), null);
        }
        else if (ev == UsbBootloaderState.EVENT.ABORT)
        {
            // The bootloader is told to abort before the move to Idle.
            tok_.getParent().sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.ABORT));
            tok_.getParent().transition(this, new UsbBootloaderStateIdle(), null);
        }
        else if (ev == UsbBootloaderState.EVENT.STATUS)
        {
            // The status comes from the token, not from the event, so whoever raises STATUS must
            // have stored the newest report with setStatus first.
            BootloaderUsbStatusResponseEvent status = tok_.getStatus();
            if (status.getState() == BootloaderUsbStatusResponseEvent.States.STATE_READY &&
                    status.getError() == BootloaderUsbStatusResponseEvent.Error.ERROR_NONE)
            {
                // Nothing sent yet, so the download has not finished
                if (sentOffset_ < 0) return;

                // Marks the running auto-program step as done; any other auto-program value is
                // left unchanged.
                if (tok_.getAutoProgram() == UsbBootloaderToken.AUTO_PROGRAM_STATES.START_PROGRAM)
                {
                    tok_.setAutoProgram(UsbBootloaderToken.AUTO_PROGRAM_STATES.DONE_PROGRAM);
                }
                else if (tok_.getAutoProgram() == UsbBootloaderToken.AUTO_PROGRAM_STATES.START_VERIFY)
                {
                    tok_.setAutoProgram(UsbBootloaderToken.AUTO_PROGRAM_STATES.DONE_VERIFY);
                }

                success_ = true;
                // A final 100 is sent before the transition, so listeners see completion even if
                // the last per-block report was lower.
                tok_.getParent().sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.PROGRESS, "100"));
                tok_.getParent().transition(this, new UsbBootloaderStateIdle(), "EndOfFile");
            }
            else if (status.getState() != BootloaderUsbStatusResponseEvent.States.STATE_PROGRAMMING &&
                    status.getState() != BootloaderUsbStatusResponseEvent.States.STATE_VERIFYING)
            {
                success_ = false;
                tok_.getParent().transition(this, new UsbBootloaderStateIdle(), "BootloaderError");
            }
            else
            {
                // Typical operation
                if (image_ == null)
                {
                    // A missing or empty filename, or an IOException while loading, ends the pass
                    // in Idle with reason BadFile or FileTooLarge; no block is sent, and exit
                    // reports FAILED.
                    String uri = tok_.getFilename();
                    if (uri == null || uri.isEmpty())
                    {
                        tok_.getParent().transition(this, new UsbBootloaderStateIdle(), "BadFile");
                        return;
                    }
                    uri = DriverUtilities.getUri(UpdateQuery.class, uri);

                    byte[] data;
                    try
                    {
                        data = DriverUtilities.loadUriBytes(uri, 262144);
                    } catch (IOException e)
                    {
                        tok_.getParent().transition(this, new UsbBootloaderStateIdle(), "FileTooLarge");
                        return;
                    }
                    image_ = new PackagedImage(data);
                }

                // Nothing is sent while the reported offset equals the window or the offset
                // already sent. For example, after a block at offset 512 is sent, further reports
                // still showing 512 send nothing until the offset changes.
                if (status.getOffset() == status.getWindow())
                {
                    // wait for re-sync
                }
                else if (status.getOffset() == sentOffset_)
                {
                    // wait for re-sync
                }
                else
                {
                    // The percentage uses integer arithmetic with the multiplication first: offset
                    // 3000 of a 12000-byte image gives 300000 / 12000 = 25.
                    byte[] msg = image_.getBlock(status.getOffset(), status.getWindow());
                    int percentage = 100 * status.getOffset() / image_.getLength();
                    tok_.getParent().sendEvent(new UsbBootloaderResponseEvent(UsbBootloaderResponseEvent.Response.PROGRESS, Integer.toString(percentage)));

                    // A null block sends nothing and only sets success_, so the state stays here
                    // until a later report moves it.
                    if (msg == null)
                    {
                        success_ = true;
                    }
                    else
                    {
                        tok_.getParent().sendEvent(new BootloaderUsbDataEvent(status.getOffset(), msg));
                        // Remembered so this offset is not sent again and so a later ready report
                        // counts as the end of the download.
                        sentOffset_ = status.getOffset();
                    }
                }
            }
        }
        else if (ev == UsbBootloaderState.EVENT.READVER)
        {
            // The version request is forwarded and the pass is dropped to Idle.
            tok_.getParent().sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.READVER));
            tok_.getParent().transition(this, new UsbBootloaderStateIdle(), null);
        }
    }
}
