/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had: a handle to one of the simulated devices (com.cydezo.jfreespace.sim).
 */
package com.cydezo.jfreespace;

import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.inreport.HidInMsg;
import com.cydezo.jfreespace.outreport.HidOutMsg;
import com.cydezo.jfreespace.sim.SimDevice;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * A handle to a device as discovery found it. Each handle is opened on its own; two handles of
 * the same device are equal (same handle name).
 */
public class Device {

    /** How long a blocking send waits for the device, in ms. */
    private static final long SEND_TIMEOUT_MS = 1000;

    private static Logger log_ = Logger.getLogger(Device.class.getName());

    private final SimDevice sim_;
    private final int epoch_;
    private final String handle_;
    private final int vendorId_;
    private final int productId_;
    private final DecoderFactory.HID_MESSAGE_VERSION hidVer_;

    private volatile DeviceListenerInterface listener_ = null;
    private volatile SimDevice.Port port_ = null;
    private final AtomicLong in_ = new AtomicLong();
    private final AtomicLong out_ = new AtomicLong();
    private final AtomicLong errors_ = new AtomicLong();

    /**
     * A handle to the simulated device in its current identity.
     *
     * @param sim the simulated device
     */
    Device(SimDevice sim) {
        sim_ = sim;
        epoch_ = sim.getEpoch();
        handle_ = sim.getHandle();
        vendorId_ = sim.getVendorId();
        productId_ = sim.getProductId();
        hidVer_ = sim.getHidVer();
    }

    /** @return the simulated device behind this handle */
    SimDevice getSim() {
        return sim_;
    }

    /** @return true while the device is attached in the identity this handle was made for */
    boolean isAttached() {
        return sim_.isPresent() && sim_.getEpoch() == epoch_;
    }

    /**
     * Opens the device; its reports go to the listener from then on.
     *
     * @param listener receiver of reports and removal notices
     * @return FREESPACE_SUCCESS, or an error code
     */
    public synchronized int open(final DeviceListenerInterface listener) {
        if (!isAttached()) {
            return FreespaceErrorCodes.FREESPACE_ERROR_NO_DEVICE;
        }
        if (port_ != null) {
            return FreespaceErrorCodes.FREESPACE_ERROR_BUSY;
        }
        listener_ = listener;
        port_ = new SimDevice.Port() {
            @Override
            public void receive(HidInMsg msg) {
                in_.incrementAndGet();
                listener.handleRead(Device.this, msg, FreespaceErrorCodes.FREESPACE_SUCCESS, System.currentTimeMillis());
            }

            @Override
            public void removed() {
                synchronized (Device.this) {
                    port_ = null;
                }
                listener.notifyRemoved(Device.this);
                listener.deviceRemovedNotification(Device.this);
            }
        };
        sim_.openPort(port_);
        return FreespaceErrorCodes.FREESPACE_SUCCESS;
    }

    /** Closes the device; nothing happens if it is not open. */
    public synchronized void close() {
        if (port_ != null) {
            sim_.closePort(port_);
            port_ = null;
        }
    }

    /**
     * Sends a message and waits until the device has handled it.
     *
     * @param msg the message
     * @return FREESPACE_SUCCESS, or an error code
     */
    public int sendMessage(HidOutMsg msg) {
        Future<?> done = submit(msg);
        if (done == null) {
            return errorFor(msg);
        }
        try {
            done.get(SEND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return FreespaceErrorCodes.FREESPACE_SUCCESS;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return FreespaceErrorCodes.FREESPACE_ERROR_TIMEOUT;
        } catch (ExecutionException | TimeoutException ex) {
            errors_.incrementAndGet();
            return FreespaceErrorCodes.FREESPACE_ERROR_TIMEOUT;
        }
    }

    /**
     * Sends a message without waiting; the message may be changed once this returns.
     *
     * @param msg the message
     * @return FREESPACE_SUCCESS, or an error code (never throws)
     */
    public int sendMessageAsync(HidOutMsg msg) {
        return (submit(msg) != null) ? FreespaceErrorCodes.FREESPACE_SUCCESS : errorFor(msg);
    }

    private int errorFor(HidOutMsg msg) {
        if (msg == null) {
            return FreespaceErrorCodes.FREESPACE_ERROR_INVALID_PARAMETER;
        }
        return isAttached() ? FreespaceErrorCodes.FREESPACE_ERROR_NOT_OPEN : FreespaceErrorCodes.FREESPACE_ERROR_NO_DEVICE;
    }

    /** Hands a copy of the message to the device; null if it cannot be sent. */
    private Future<?> submit(HidOutMsg msg) {
        DeviceListenerInterface listener = listener_;
        if (msg == null || port_ == null || !isAttached()) {
            errors_.incrementAndGet();
            log_.fine("Not sent to " + handle_ + ": " + msg);
            return null;
        }
        out_.incrementAndGet();
        Future<?> done = sim_.request(msg.copy());
        if (listener != null) {
            listener.handleSend(this, msg, FreespaceErrorCodes.FREESPACE_SUCCESS);
        }
        return done;
    }

    /** @return the HID message version of the device (never null) */
    public DecoderFactory.HID_MESSAGE_VERSION getHidVer() {
        return hidVer_;
    }

    /** @return the USB product id */
    public int getProductId() {
        return productId_;
    }

    /** @return the USB vendor id */
    public int getVendorId() {
        return vendorId_;
    }

    /**
     * @param previous the statistics taken before, or null
     * @return the message counts of this handle
     */
    public DeviceStatistics getStatistics(DeviceStatistics previous) {
        return new DeviceStatistics(in_.get(), out_.get(), errors_.get(), previous);
    }

    /** @return handle, USB ids and HID version */
    public String toDetailedString() {
        return String.format("%s (vendor 0x%04x, product 0x%04x, HID %s)", handle_, vendorId_, productId_, hidVer_);
    }

    /** @return the unique handle name */
    @Override
    public String toString() {
        return handle_;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Device) && ((Device) o).handle_.equals(handle_);
    }

    @Override
    public int hashCode() {
        return handle_.hashCode();
    }
}
