/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had: told of devices coming and going.
 */
package com.cydezo.jfreespace;

/**
 * Receives device insertions and removals from {@link Discovery}.
 */
public interface DiscoveryListenerInterface {

    /**
     * @param device the device that was attached
     */
    void freespaceDeviceInserted(Device device);

    /**
     * @param device the device that was detached
     */
    void freespaceDeviceRemoved(Device device);
}
