/*
 * Stand-in for the device library (com.cydezo.jfreespace): the in-module DFU bootloader of a
 * simulated device (handheld, or a dongle without USB bootloader), including upgrades from an
 * image stored in external flash.
 */
package com.cydezo.jfreespace.sim;

import com.cydezo.jfreespace.inreport.FreespaceMsgInDFUStatusResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInProductIDResponse;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDFUWriteData;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDfuCommand;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDfuStatusRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutProductIDRequest;
import com.cydezo.jfreespace.outreport.HidOutMsg;

/**
 * Answers DFU commands, DFU write data and DFU status requests. An UPGRADE command starts an
 * upgrade stream (or, when an image was written to external flash since the last upgrade and has
 * not failed a VALIDATE, installs that one); the words follow in image order with consecutive
 * sequence numbers; the header is checked as soon as it is in, the CRCs once the file size of the
 * header is reached. The device asks the host to pause while it writes each page. Once upgraded,
 * a destination identifies itself with the identity of its new code.
 */
public class SimDfuResponder implements SimResponder {

    /** Command keys. */
    static final int KEY_LAUNCH = 0xB9E3AA6E;
    static final int KEY_UPGRADE = 0x461C5592;
    static final int KEY_VALIDATE = 0xC452801E;
    static final int KEY_RESET = 0xE4B492C0;

    /** Error codes of the DFU status beyond the image checks. */
    static final int OVERFLOW_ERROR = 10;
    static final int SEQUENCE_ERROR = 11;
    static final int UNRECOGNIZED_COMMAND = 12;
    static final int PAUSE = 13;
    static final int RESUME = 14;
    static final int UNEXPECTED_COMMAND = 15;

    /** Part numbers and build of the in-module bootloaders. */
    static final int LOADER_PART_HANDHELD = 10002727;
    static final int LOADER_PART_DONGLE = 10002936;
    static final int LOADER_BUILD = 12;

    /** Words written to flash per page; the host is paused while a page is written. */
    static final int PAGE_WORDS = 64;
    /** Time to write a page, in ms. */
    static final long PAGE_WRITE_MS = 100;
    /** Words the device can take in while it writes a page. */
    static final int QUEUE_WORDS = 8;

    /** Key under which the external flash image is kept in the handheld's state. */
    public static final String EXTERNAL_IMAGE_KEY = "eflash.externalImage";

    @Override
    public boolean respond(SimDevice device, HidOutMsg msg) {
        if (msg instanceof FreespaceMsgOutProductIDRequest) {
            return productId(device, msg.getDest());
        }
        if (!(msg instanceof FreespaceMsgOutDfuCommand || msg instanceof FreespaceMsgOutDFUWriteData
                || msg instanceof FreespaceMsgOutDfuStatusRequest) || SimUsbBootResponder.isUsbBootDest(device, msg.getDest())) {
            return false;
        }
        SimFirmware fw = SimFirmware.of(device, msg.getDest());
        int dest = dest(msg.getDest());
        if (msg instanceof FreespaceMsgOutDfuStatusRequest) {
            status(device, fw, dest, fw.getError());
        } else if (msg instanceof FreespaceMsgOutDfuCommand) {
            command(device, fw, dest, ((FreespaceMsgOutDfuCommand) msg).getLoaderKeyCommand());
        } else {
            write(device, fw, dest, (FreespaceMsgOutDFUWriteData) msg);
        }
        return true;
    }

    private static int dest(int dest) {
        return (dest == SimDevice.DEST_DONGLE) ? SimDevice.DEST_DONGLE : SimDevice.DEST_HANDHELD;
    }

    /** An upgraded destination answers with the identity of its new code. */
    private static boolean productId(SimDevice device, int dest) {
        SimFirmware fw = SimFirmware.of(device, dest);
        if (!fw.isUpgraded() || SimUsbBootResponder.isInUsbBoot(device)) {
            return false;
        }
        SimDestination d = device.getDestination(dest);
        int[] v = fw.getVersion();
        FreespaceMsgInProductIDResponse r = new FreespaceMsgInProductIDResponse();
        r.setSwPartNumber((int) fw.getPartNumber());
        r.setSwBuildNumber((int) fw.getBuild());
        r.setSwicn((int) d.getSwicn());
        r.setSwVersionMajor(v[0]);
        r.setSwVersionMinor(v[1]);
        r.setSwVersionPatch(v[2]);
        r.setSerialNumber((int) d.getSerialNumber());
        r.setDeviceClass(d.getDeviceClass());
        r.setStartup(false);
        r.setDest(d.getDest());
        device.reply(r);
        return true;
    }

    private static void command(SimDevice device, SimFirmware fw, int dest, int key) {
        fw.setValidateStarted(false);
        switch (key) {
        case KEY_UPGRADE:
            if (fw.isUpgrading()) {
                abort(device, fw, dest, UNEXPECTED_COMMAND);
                return;
            }
            byte[] external = externalImage(device, dest);
            if (external != null && external != fw.getAppliedExternal()) {
                installExternal(device, fw, dest, external);
                return;
            }
            fw.startUpgrade();
            fw.setInBootloader(true);
            fw.setError(SimImage.NO_ERROR);
            break;
        case KEY_LAUNCH:
            if (fw.isUpgrading()) {
                abort(device, fw, dest, SimImage.BAD_FLASH);
                return;
            }
            if (!fw.isAppValid()) {
                fw.setError(SimImage.BAD_FLASH);
                break;
            }
            fw.setInBootloader(false);
            fw.setError(SimImage.NO_ERROR);
            break;
        case KEY_RESET:
            if (fw.isUpgrading()) {
                abort(device, fw, dest, SimImage.BAD_FLASH);
                return;
            }
            fw.setInBootloader(!fw.isAppValid());
            fw.setError(fw.isAppValid() ? SimImage.NO_ERROR : SimImage.BAD_FLASH);
            break;
        case KEY_VALIDATE:
            if (fw.isUpgrading()) {
                return;
            }
            fw.setValidateStarted(true);
            byte[] image = externalImage(device, dest);
            if (image != null && image != fw.getAppliedExternal()) {
                fw.setError(SimImage.checkPackage(image, SimImage.IM_HEADER_SIZE));
                // An external image that fails validation is not offered to a later upgrade.
                if (fw.getError() != SimImage.NO_ERROR) {
                    fw.setAppliedExternal(image);
                }
            } else {
                fw.setError(fw.isAppValid() ? SimImage.NO_ERROR : SimImage.BAD_FLASH);
            }
            break;
        default:
            fw.setError(UNRECOGNIZED_COMMAND);
            break;
        }
        status(device, fw, dest, fw.getError());
    }

    /** Upgrade from external flash: check the stored package and install it. */
    private static void installExternal(SimDevice device, SimFirmware fw, int dest, byte[] image) {
        fw.setAppliedExternal(image);
        int error = SimImage.checkPackage(image, SimImage.IM_HEADER_SIZE);
        fw.setError(error);
        if (error == SimImage.NO_ERROR) {
            fw.install(image, SimImage.metadataLength(image), SimImage.IM_HEADER_SIZE);
            fw.setInBootloader(false);
        }
        status(device, fw, dest, error);
    }

    private static void write(final SimDevice device, final SimFirmware fw, final int dest, FreespaceMsgOutDFUWriteData msg) {
        if (!fw.isUpgrading()) {
            fw.setError(UNEXPECTED_COMMAND);
            status(device, fw, dest, UNEXPECTED_COMMAND);
            return;
        }
        if (!fw.isNextSequence(msg.getSequence())) {
            abort(device, fw, dest, SEQUENCE_ERROR);
            return;
        }
        int[] data = msg.getData();
        byte[] word = new byte[4];
        for (int i = 0; i < 4; i++) {
            word[i] = (byte) data[3 - i];
        }
        if (!fw.addWord(word) || fw.getQueued() > QUEUE_WORDS) {
            abort(device, fw, dest, OVERFLOW_ERROR);
            return;
        }
        byte[] image = fw.getUpgrade();
        int received = fw.getReceived();
        if (received == SimImage.IM_HEADER_SIZE) {
            int error = SimImage.checkHeader(image, 0, SimImage.IM_HEADER_SIZE);
            if (error != SimImage.NO_ERROR) {
                abort(device, fw, dest, error);
                return;
            }
        }
        if (received > SimImage.IM_HEADER_SIZE && received == SimImage.fileSize(image, 0)) {
            int error = SimImage.check(image, 0, received, SimImage.IM_HEADER_SIZE);
            fw.endUpgrade();
            fw.setError(error);
            if (error == SimImage.NO_ERROR) {
                fw.install(image, 0, SimImage.IM_HEADER_SIZE);
            } else {
                fw.setAppValid(false);
            }
            status(device, fw, dest, error);
            return;
        }
        if (fw.getWordIndex() % PAGE_WORDS == 0 && !fw.isPaused()) {
            fw.setPaused(true);
            status(device, fw, dest, PAUSE);
            device.schedule(new Runnable() {
                @Override
                public void run() {
                    if (fw.isUpgrading() && fw.isPaused()) {
                        fw.setPaused(false);
                        status(device, fw, dest, RESUME);
                    }
                }
            }, PAGE_WRITE_MS);
        }
    }

    /** Ends an upgrade with an error; the application in flash is then no longer valid. */
    private static void abort(SimDevice device, SimFirmware fw, int dest, int error) {
        fw.endUpgrade();
        fw.setAppValid(false);
        fw.setInBootloader(true);
        fw.setError(error);
        status(device, fw, dest, error);
    }

    /**
     * The external flash image of the handheld, as the FRS answers keep it.
     */
    private static byte[] externalImage(SimDevice device, int dest) {
        Object image = device.getDestination(dest).getState().get(EXTERNAL_IMAGE_KEY);
        return (image instanceof byte[]) ? (byte[]) image : null;
    }

    private static void status(SimDevice device, SimFirmware fw, int dest, int error) {
        FreespaceMsgInDFUStatusResponse r = new FreespaceMsgInDFUStatusResponse();
        r.setNormal(!fw.isInBootloader() && fw.isAppValid());
        r.setInternalAppValid(fw.isAppValid());
        r.setInternalAppInvalid(!fw.isAppValid());
        r.setFlashProtectionChanged(false);
        r.setUpgradeStarted(fw.isUpgrading());
        r.setValidateStarted(fw.isValidateStarted());
        r.setError(error != SimImage.NO_ERROR);
        r.setErrorCode(error);
        r.setSource(fw.isInBootloader());
        r.setPartNumber(dest == SimDevice.DEST_DONGLE ? LOADER_PART_DONGLE : LOADER_PART_HANDHELD);
        r.setBuildNumber(LOADER_BUILD);
        r.setSrc(dest);
        r.setDest(dest);
        device.reply(r);
    }
}
