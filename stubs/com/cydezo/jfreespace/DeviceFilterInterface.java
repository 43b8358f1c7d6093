/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had: selects devices in discovery.
 */
package com.cydezo.jfreespace;

/**
 * Decides which discovered devices are offered.
 */
public interface DeviceFilterInterface {

    /**
     * @param device a discovered device
     * @return true if the device is offered
     */
    boolean accept(Device device);
}
