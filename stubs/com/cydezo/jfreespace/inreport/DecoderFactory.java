/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had. Holds the HID message versions a device speaks.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Names the HID message versions of the devices.
 */
public class DecoderFactory {

    /** HID message version of a device: the older FSP16x or the newer FSP2xx format. */
    public enum HID_MESSAGE_VERSION { FSP16x, FSP2xx }

    private DecoderFactory() {
    }
}
