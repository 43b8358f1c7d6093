/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had: message counts of an open device.
 */
package com.cydezo.jfreespace;

/**
 * Counts of the messages a device handle received and sent.
 */
public class DeviceStatistics {

    private final long in_;
    private final long out_;
    private final long errors_;
    private final long newIn_;
    private final long newOut_;

    /**
     * @param in reports received
     * @param out messages sent
     * @param errors sends that failed
     * @param previous the statistics taken before (null for none)
     */
    public DeviceStatistics(long in, long out, long errors, DeviceStatistics previous) {
        in_ = in;
        out_ = out;
        errors_ = errors;
        newIn_ = (previous == null) ? in : in - previous.in_;
        newOut_ = (previous == null) ? out : out - previous.out_;
    }

    @Override
    public String toString() {
        return "Received: " + in_ + " (+" + newIn_ + ")  Sent: " + out_ + " (+" + newOut_ + ")  Send errors: " + errors_;
    }
}
