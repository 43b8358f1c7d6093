/*
 * Stand-in for the device library (com.cydezo.jfreespace): the USB bootloader of a simulated
 * device. A reset-to-bootloader request makes the application device leave and the bootloader
 * identity (settings "usbboot.*") come; LAUNCH brings the application back.
 */
package com.cydezo.jfreespace.sim;

import com.cydezo.jfreespace.inreport.FreespaceMsgInUSBBootStatus;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDfuCommand;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDongleResetToBoot;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutUSBBootCommand;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutUSBBootData;
import com.cydezo.jfreespace.outreport.HidOutMsg;

import java.util.Arrays;

/**
 * The USB bootloader. Settings of a device: {@code usbBoot.dest} is the destination whose
 * reset-to-bootloader request (the DFU UPGRADE key, or the dongle reset-to-boot message) restarts
 * the device in its bootloader; the identity {@value #IDENTITY} gives the bootloader's handle and
 * product id, and {@code usbboot.loaderPart} and {@code usbboot.loaderVersion} what READVER
 * answers. A device without {@code usbBoot.dest} has no USB bootloader. While in the bootloader the
 * device answers only bootloader commands, each with a status: state, error, offset and window
 * end (at most offset + 64) while programming or verifying, otherwise the bootloader's part number
 * and version, and whether the flash holds a valid application.
 */
public class SimUsbBootResponder implements SimResponder {

    /** Identity of the device while its USB bootloader runs. */
    public static final String IDENTITY = "usbboot";

    /** Bootloader commands, as numbered on the wire. */
    static final int NOP = 0;
    static final int LAUNCH = 1;
    static final int VERIFY = 2;
    static final int PROGRAM = 3;
    static final int STATUS_REQUEST = 4;
    static final int ABORT = 5;
    static final int READVER = 6;

    /** Bootloader states. */
    static final int STATE_READY = 0;
    static final int STATE_ERROR = 1;
    static final int STATE_VERIFYING = 2;
    static final int STATE_PROGRAMMING = 3;

    /** Write before a program or verify command. */
    static final int ERROR_BAD_WRITE = 9;

    /** Largest data block the host may send. */
    static final int WINDOW = 64;
    /** How long the device is away while it restarts, in ms. */
    static final long RESTART_MS = 500;

    /** State of the bootloader of one device, kept while the device restarts. */
    private static class Loader {
        private int state_ = STATE_READY;
        private int error_ = SimImage.NO_ERROR;
        private byte[] data_ = new byte[0];
        private int offset_ = 0;
        private String appIdentity_ = null;
    }

    private static final java.util.Map<String, Loader> LOADERS = new java.util.HashMap<String, Loader>();

    /**
     * @param device a simulated device
     * @param dest a destination address
     * @return true if a reset-to-bootloader request to dest starts the USB bootloader
     */
    public static boolean isUsbBootDest(SimDevice device, int dest) {
        long bootDest = SimSettings.parseNumber(device.getSetting("usbBoot.dest", null), -1);
        return bootDest >= 0 && bootDest == ((dest == SimDevice.DEST_DONGLE) ? SimDevice.DEST_DONGLE : SimDevice.DEST_HANDHELD);
    }

    /**
     * @param device a simulated device
     * @return true while the device runs its USB bootloader
     */
    public static boolean isInUsbBoot(SimDevice device) {
        return IDENTITY.equals(device.getIdentity());
    }

    private static synchronized Loader loader(SimDevice device) {
        Loader l = LOADERS.get(device.getName());
        if (l == null) {
            l = new Loader();
            LOADERS.put(device.getName(), l);
        }
        return l;
    }

    @Override
    public boolean respond(SimDevice device, HidOutMsg msg) {
        if (!isInUsbBoot(device)) {
            return application(device, msg);
        }
        Loader l = loader(device);
        if (msg instanceof FreespaceMsgOutUSBBootCommand) {
            command(device, l, ((FreespaceMsgOutUSBBootCommand) msg).getCommand());
        } else if (msg instanceof FreespaceMsgOutUSBBootData) {
            data(device, l, (FreespaceMsgOutUSBBootData) msg);
        }
        // Anything else goes unanswered: only the bootloader protocol runs.
        return true;
    }

    /** The application: a reset-to-bootloader request restarts the device in its bootloader. */
    private static boolean application(SimDevice device, HidOutMsg msg) {
        if (msg instanceof FreespaceMsgOutUSBBootCommand || msg instanceof FreespaceMsgOutUSBBootData) {
            return true;
        }
        boolean reset = (msg instanceof FreespaceMsgOutDongleResetToBoot)
                || (msg instanceof FreespaceMsgOutDfuCommand
                        && ((FreespaceMsgOutDfuCommand) msg).getLoaderKeyCommand() == SimDfuResponder.KEY_UPGRADE);
        if (!reset || !isUsbBootDest(device, (msg instanceof FreespaceMsgOutDongleResetToBoot) ? SimDevice.DEST_DONGLE : msg.getDest())) {
            return false;
        }
        Loader l = loader(device);
        l.appIdentity_ = device.getIdentity();
        l.state_ = STATE_READY;
        l.error_ = SimImage.NO_ERROR;
        device.reenumerate(IDENTITY, RESTART_MS);
        return true;
    }

    private static void command(SimDevice device, Loader l, int command) {
        SimFirmware fw = SimFirmware.of(device, (int) SimSettings.parseNumber(device.getSetting("usbBoot.dest", null), 1));
        switch (command) {
        case PROGRAM:
        case VERIFY:
            l.state_ = (command == PROGRAM) ? STATE_PROGRAMMING : STATE_VERIFYING;
            l.error_ = SimImage.NO_ERROR;
            l.data_ = new byte[0];
            l.offset_ = 0;
            break;
        case ABORT:
            l.state_ = STATE_READY;
            break;
        case LAUNCH:
            if (fw.isAppValid()) {
                l.state_ = STATE_READY;
                device.reenumerate(l.appIdentity_, RESTART_MS);
                return;
            }
            l.state_ = STATE_ERROR;
            l.error_ = SimImage.BAD_FLASH;
            break;
        default:
            break;
        }
        status(device, l, fw);
    }

    private static void data(SimDevice device, Loader l, FreespaceMsgOutUSBBootData msg) {
        SimFirmware fw = SimFirmware.of(device, (int) SimSettings.parseNumber(device.getSetting("usbBoot.dest", null), 1));
        if (l.state_ != STATE_PROGRAMMING && l.state_ != STATE_VERIFYING) {
            l.state_ = STATE_ERROR;
            l.error_ = ERROR_BAD_WRITE;
        } else if (msg.getOffset() == l.offset_ && msg.getDataLen() > 0 && msg.getDataLen() <= WINDOW) {
            int[] in = msg.getData();
            byte[] data = Arrays.copyOf(l.data_, l.offset_ + msg.getDataLen());
            for (int i = 0; i < msg.getDataLen(); i++) {
                data[l.offset_ + i] = (byte) in[i];
            }
            l.data_ = data;
            l.offset_ = data.length;
            check(l, fw);
        }
        status(device, l, fw);
    }

    /**
     * Checks what has arrived: the header once it is in (the flash is erased only after it), the
     * whole image at its end.
     */
    private static void check(Loader l, SimFirmware fw) {
        if (l.offset_ < 8) {
            return;
        }
        int start = SimImage.metadataLength(l.data_);
        if (l.offset_ < start + SimImage.USB_HEADER_SIZE) {
            return;
        }
        int error = SimImage.checkHeader(l.data_, start, SimImage.USB_HEADER_SIZE);
        if (error == SimImage.NO_ERROR) {
            int end = start + SimImage.fileSize(l.data_, start);
            if (l.offset_ < end) {
                if (l.state_ == STATE_PROGRAMMING) {
                    fw.setAppValid(false);
                }
                return;
            }
            error = SimImage.check(l.data_, start, l.offset_ - start, SimImage.USB_HEADER_SIZE);
        }
        if (error == SimImage.NO_ERROR) {
            if (l.state_ == STATE_PROGRAMMING) {
                fw.install(l.data_, start, SimImage.USB_HEADER_SIZE);
            }
            l.state_ = STATE_READY;
        } else {
            l.state_ = STATE_ERROR;
        }
        l.error_ = error;
    }

    /** @return the end of the data the device asks for next */
    private static int windowEnd(Loader l) {
        int end = l.offset_ + WINDOW;
        if (l.offset_ >= 8) {
            int start = SimImage.metadataLength(l.data_);
            if (l.offset_ >= start + 8) {
                end = Math.min(end, start + Math.max(SimImage.fileSize(l.data_, start), 0));
            }
        }
        return Math.max(end, l.offset_);
    }

    private static void status(SimDevice device, Loader l, SimFirmware fw) {
        FreespaceMsgInUSBBootStatus r = new FreespaceMsgInUSBBootStatus();
        r.setState(l.state_);
        r.setErrCode(l.error_);
        if (l.state_ == STATE_PROGRAMMING || l.state_ == STATE_VERIFYING) {
            r.setOffset(l.offset_);
            r.setWindowEnd(windowEnd(l));
        } else {
            r.setOffset((int) SimSettings.parseNumber(device.getSetting("loaderPart", null), 0));
            r.setWindowEnd((int) SimSettings.parseNumber(device.getSetting("loaderVersion", null), 0));
        }
        r.setFlashState(fw.isAppValid() ? 1 : 0);
        r.setDest(SimDevice.DEST_DONGLE);
        device.reply(r);
    }
}
