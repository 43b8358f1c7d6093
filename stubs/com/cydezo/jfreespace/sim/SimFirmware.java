/*
 * Stand-in for the device library (com.cydezo.jfreespace): the firmware held by one destination
 * of a simulated device, kept while the device leaves and comes back (for example through its
 * bootloader).
 */
package com.cydezo.jfreespace.sim;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Firmware state of one destination: whether its application is valid and, once an upgrade has
 * been installed, the identity (part number, version, build) that the installed code carries in
 * its first three words.
 */
public class SimFirmware {

    private static final Map<String, SimFirmware> ALL = new HashMap<String, SimFirmware>();

    private boolean appValid_ = true;
    private long partNumber_ = -1;
    private int[] version_ = null;
    private long build_ = 0;
    private int error_ = SimImage.NO_ERROR;
    private boolean inBootloader_ = false;
    private boolean validateStarted_ = false;
    private byte[] appliedExternal_ = null;

    /** Upgrade in progress: the words received so far. */
    private byte[] upgrade_ = null;
    private int received_ = 0;
    private int wordIndex_ = 0;
    private int firstSequence_ = 0;
    private boolean paused_ = false;
    private int queued_ = 0;

    /**
     * @param device a simulated device
     * @param dest destination address (0 means the handheld)
     * @return the firmware of that destination
     */
    public static synchronized SimFirmware of(SimDevice device, int dest) {
        String key = device.getName() + "/" + (dest == SimDevice.DEST_DONGLE ? SimDevice.DEST_DONGLE : SimDevice.DEST_HANDHELD);
        SimFirmware fw = ALL.get(key);
        if (fw == null) {
            fw = new SimFirmware();
            ALL.put(key, fw);
        }
        return fw;
    }

    /**
     * Drops what upgrades changed: the device's destinations run the firmware of the settings
     * again, and an image left in external flash counts as used (lets one test's upgrade not reach
     * the next test).
     *
     * @param device a simulated device
     */
    public static synchronized void forget(SimDevice device) {
        ALL.remove(device.getName() + "/" + SimDevice.DEST_DONGLE);
        Object external = device.getDestination(SimDevice.DEST_HANDHELD).getState().get(SimDfuResponder.EXTERNAL_IMAGE_KEY);
        SimFirmware handheld = new SimFirmware();
        handheld.appliedExternal_ = (external instanceof byte[]) ? (byte[]) external : null;
        ALL.put(device.getName() + "/" + SimDevice.DEST_HANDHELD, handheld);
    }

    /**
     * Installs an application: the identity is read from the first words of its code.
     *
     * @param image bytes of the upgrade image from its start
     * @param start offset of the upgrade image in the bytes
     * @param headerSize size of the image header before the code
     */
    public void install(byte[] image, int start, int headerSize) {
        ByteBuffer code = ByteBuffer.wrap(image, start + headerSize, 12);
        partNumber_ = code.getInt() & 0xFFFFFFFFL;
        int v = code.getInt();
        version_ = new int[] {(v >>> 24) & 0xFF, (v >>> 16) & 0xFF, v & 0xFFFF};
        build_ = code.getInt() & 0xFFFFFFFFL;
        appValid_ = true;
    }

    /** @return true once an upgrade has been installed, so the identity below applies */
    public boolean isUpgraded() {
        return partNumber_ >= 0;
    }

    /** @return the part number of the installed code */
    public long getPartNumber() {
        return partNumber_;
    }

    /** @return the version of the installed code as major, minor, patch */
    public int[] getVersion() {
        return version_.clone();
    }

    /** @return the build number of the installed code */
    public long getBuild() {
        return build_;
    }

    /** @return true while the application in flash is valid */
    public boolean isAppValid() {
        return appValid_;
    }

    /** @param valid whether the application in flash is valid */
    public void setAppValid(boolean valid) {
        appValid_ = valid;
    }

    /** @return the last error code reported */
    public int getError() {
        return error_;
    }

    /** @param error the error code to report */
    public void setError(int error) {
        error_ = error;
    }

    /** @return true while the bootloader, not the application, runs */
    public boolean isInBootloader() {
        return inBootloader_;
    }

    /** @param inBootloader whether the bootloader runs */
    public void setInBootloader(boolean inBootloader) {
        inBootloader_ = inBootloader;
    }

    /** @return true after a validation was requested */
    public boolean isValidateStarted() {
        return validateStarted_;
    }

    /** @param started whether a validation was requested */
    public void setValidateStarted(boolean started) {
        validateStarted_ = started;
    }

    /** @return the external image last used by an upgrade (installed or refused), or null */
    public byte[] getAppliedExternal() {
        return appliedExternal_;
    }

    /** @param image the external image used by an upgrade */
    public void setAppliedExternal(byte[] image) {
        appliedExternal_ = image;
    }

    /** @return true while an upgrade stream is being received */
    public boolean isUpgrading() {
        return upgrade_ != null;
    }

    /** Starts receiving an upgrade stream. */
    public void startUpgrade() {
        upgrade_ = new byte[SimImage.MAX_FILE_SIZE];
        received_ = 0;
        wordIndex_ = 0;
        firstSequence_ = 0;
        paused_ = false;
        queued_ = 0;
    }

    /** Ends the upgrade stream. */
    public void endUpgrade() {
        upgrade_ = null;
        paused_ = false;
    }

    /** @return the upgrade bytes received so far */
    public byte[] getUpgrade() {
        return upgrade_;
    }

    /** @return the number of upgrade bytes received */
    public int getReceived() {
        return received_;
    }

    /** @return the index of the next expected word */
    public int getWordIndex() {
        return wordIndex_;
    }

    /**
     * The first word of a stream sets the base of the sequence numbers (the host numbers words
     * from the start of its file); each later word must carry the next number.
     *
     * @param sequence the sequence number of a word
     * @return true if it is the expected one
     */
    public boolean isNextSequence(int sequence) {
        if (wordIndex_ == 0) {
            firstSequence_ = sequence & 0xFF;
        }
        return (sequence & 0xFF) == ((firstSequence_ + wordIndex_) & 0xFF);
    }

    /**
     * Stores the next word of the stream.
     *
     * @param bytes the four bytes in image order
     * @return false when the image would exceed the flash
     */
    public boolean addWord(byte[] bytes) {
        if (received_ + 4 > upgrade_.length) {
            return false;
        }
        System.arraycopy(bytes, 0, upgrade_, received_, 4);
        received_ += 4;
        wordIndex_++;
        if (paused_) {
            queued_++;
        }
        return true;
    }

    /** @return true while the device writes a page and asks the host to hold */
    public boolean isPaused() {
        return paused_;
    }

    /** @param paused whether the device asks the host to hold */
    public void setPaused(boolean paused) {
        paused_ = paused;
        queued_ = 0;
    }

    /** @return words received while paused */
    public int getQueued() {
        return queued_;
    }
}
