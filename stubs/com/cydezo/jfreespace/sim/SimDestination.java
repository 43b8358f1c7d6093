/*
 * Stand-in for the device library (com.cydezo.jfreespace): one destination (1 dongle,
 * 4 handheld) of a simulated device, with its identity and a state map for responders.
 */
package com.cydezo.jfreespace.sim;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Identity and state of one destination of a simulated device.
 */
public class SimDestination {

    private final int dest_;
    private final long partNumber_;
    private final long build_;
    private final int[] version_;
    private final long swicn_;
    private final long serialNumber_;
    private final int deviceClass_;
    private final Map<String, Object> state_ = new ConcurrentHashMap<String, Object>();

    /**
     * Reads the destination's keys (dest&lt;N&gt;.*) from the settings.
     *
     * @param settings the settings
     * @param dev device name
     * @param identity identity name
     * @param dest destination address
     */
    public SimDestination(SimSettings settings, String dev, String identity, int dest) {
        String p = "dest" + dest + ".";
        dest_ = dest;
        partNumber_ = SimSettings.parseNumber(settings.get(dev, identity, p + "partNumber", null), 0);
        build_ = SimSettings.parseNumber(settings.get(dev, identity, p + "build", null), 0);
        String[] v = settings.get(dev, identity, p + "version", "0.0.0").split("\\.");
        version_ = new int[3];
        for (int i = 0; i < 3 && i < v.length; i++) {
            version_[i] = (int) SimSettings.parseNumber(v[i], 0);
        }
        swicn_ = SimSettings.parseNumber(settings.get(dev, identity, p + "swicn", null), 0);
        serialNumber_ = SimSettings.parseNumber(settings.get(dev, identity, p + "serialNumber", null), 0);
        deviceClass_ = (int) SimSettings.parseNumber(settings.get(dev, identity, p + "deviceClass", null),
                dest == SimDevice.DEST_DONGLE ? 1 : 2);
    }

    /** @return the destination address */
    public int getDest() {
        return dest_;
    }

    /** @return the software part number */
    public long getPartNumber() {
        return partNumber_;
    }

    /** @return the software build number */
    public long getBuild() {
        return build_;
    }

    /** @return the version as major, minor, patch */
    public int[] getVersion() {
        return version_.clone();
    }

    /** @return the software interface contract number */
    public long getSwicn() {
        return swicn_;
    }

    /** @return the serial number */
    public long getSerialNumber() {
        return serialNumber_;
    }

    /** @return the device class (1 dongle, 2 loop) */
    public int getDeviceClass() {
        return deviceClass_;
    }

    /**
     * State kept by responders for this destination (for example stored records).
     *
     * @return the live state map
     */
    public Map<String, Object> getState() {
        return state_;
    }
}
