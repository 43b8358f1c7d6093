/*
 * Stand-in for the device library (com.cydezo.jfreespace): one simulated device (a dongle with
 * its handheld) that answers requests on its own thread and streams motion reports.
 */
package com.cydezo.jfreespace.sim;

import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.inreport.HidInMsg;
import com.cydezo.jfreespace.outreport.HidOutMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * A simulated device. Requests are answered by the {@link SimResponders} on the device thread;
 * replies and streamed reports reach every open {@link Port}.
 */
public class SimDevice {

    /** Destination address of the dongle. */
    public static final int DEST_DONGLE = 1;
    /** Destination address of the handheld. */
    public static final int DEST_HANDHELD = 4;
    /** Delay of the device before it handles a request or delivers a reply, in ms. */
    private static final long LATENCY_MS = 3;

    /** Receiver of the reports of a device, one per open handle. */
    public interface Port {
        /**
         * A report arrived (device thread).
         *
         * @param msg the report
         */
        void receive(HidInMsg msg);

        /** The device left; the port is closed. */
        void removed();
    }

    /** Told when a device arrives or leaves. */
    public interface PresenceListener {
        /**
         * @param device the device that arrived (in its new identity)
         */
        void arrived(SimDevice device);

        /**
         * @param device the device that left (still showing its old identity)
         */
        void departed(SimDevice device);
    }

    private static Logger log_ = Logger.getLogger(SimDevice.class.getName());

    private final String name_;
    private final SimSettings settings_;
    private final List<String> identities_;
    private final ScheduledExecutorService thread_;
    private final List<Port> ports_ = new CopyOnWriteArrayList<Port>();
    private final List<PresenceListener> presenceListeners_ = new CopyOnWriteArrayList<PresenceListener>();

    private volatile String identity_;
    private volatile boolean present_ = true;
    private volatile int epoch_ = 0;
    private volatile SimDestination dongle_;
    private volatile SimDestination handheld_;

    /** Legacy data mode flags (bits as fsp.hid.DataModeBits). */
    private volatile int dataMode_ = 0x08;
    /** Packet select of the V2 data mode control: what is streamed. */
    private volatile int packetSelect_ = 1;
    /** Operating mode of the V2 data mode control. */
    private volatile int operatingMode_ = 0;
    /** Format select of the V2 data mode control. */
    private volatile int formatSelect_ = 0;
    /** Frame flags of the V2 data mode control, bit N = ff N. */
    private volatile int frameFlags_ = 0;
    /** Sensor period in microseconds. */
    private volatile int sensorPeriodUs_;
    private final SimMotion motion_;
    private volatile int sequence_ = 0;
    private ScheduledFuture<?> stream_ = null;

    /**
     * @param settings the settings
     * @param name the device name in the settings
     */
    public SimDevice(SimSettings settings, String name) {
        name_ = name;
        settings_ = settings;
        identities_ = SimSettings.split(settings.get(name, null, "identities", "app"));
        identity_ = identities_.isEmpty() ? "app" : identities_.get(0);
        loadIdentity();
        sensorPeriodUs_ = (int) SimSettings.parseNumber(getSetting("sensorPeriod", null), 8000);
        motion_ = new SimMotion(SimSettings.parseVector(getSetting("motion.rotationRate", "0,0,0")),
                SimSettings.parseVector(getSetting("motion.gravity", "0,0,9.81")));
        thread_ = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "SimDevice-" + name_);
                t.setDaemon(true);
                return t;
            }
        });
    }

    private void loadIdentity() {
        dongle_ = new SimDestination(settings_, name_, identity_, DEST_DONGLE);
        handheld_ = new SimDestination(settings_, name_, identity_, DEST_HANDHELD);
    }

    /** @return the device name in the settings */
    public String getName() {
        return name_;
    }

    /** @return the current identity (for example "app" or a bootloader identity) */
    public String getIdentity() {
        return identity_;
    }

    /**
     * A setting of this device in its current identity.
     *
     * @param key the key below the device name
     * @param def value when not set
     * @return the value
     */
    public String getSetting(String key, String def) {
        return settings_.get(name_, identity_, key, def);
    }

    /** @return the unique handle of the current identity */
    public String getHandle() {
        return getSetting("handle", name_ + "-" + identity_).replace('|', '_').replace(',', '_');
    }

    /** @return the USB vendor id */
    public int getVendorId() {
        return (int) SimSettings.parseNumber(getSetting("vendorId", null), 0);
    }

    /** @return the USB product id */
    public int getProductId() {
        return (int) SimSettings.parseNumber(getSetting("productId", null), 0);
    }

    /** @return the HID message version */
    public DecoderFactory.HID_MESSAGE_VERSION getHidVer() {
        try {
            return DecoderFactory.HID_MESSAGE_VERSION.valueOf(getSetting("hidVersion", "FSP2xx"));
        } catch (IllegalArgumentException ex) {
            return DecoderFactory.HID_MESSAGE_VERSION.FSP2xx;
        }
    }

    /**
     * The destination a request addresses; 0 means the handheld.
     *
     * @param dest the address (1 dongle, 4 handheld)
     * @return the destination
     */
    public SimDestination getDestination(int dest) {
        return (dest == DEST_DONGLE) ? dongle_ : handheld_;
    }

    /** @return true while the device is attached */
    public boolean isPresent() {
        return present_;
    }

    /** @return a number that changes each time the device comes back */
    public int getEpoch() {
        return epoch_;
    }

    /** @return the simple motion of the handheld */
    public SimMotion getMotion() {
        return motion_;
    }

    /** @return the legacy data mode flags */
    public int getDataMode() {
        return dataMode_;
    }

    /** @param flags the legacy data mode flags */
    public void setDataMode(int flags) {
        dataMode_ = flags & 0xFF;
    }

    /** @return the V2 packet select (what is streamed) */
    public int getPacketSelect() {
        return packetSelect_;
    }

    /** @param packetSelect the V2 packet select */
    public void setPacketSelect(int packetSelect) {
        packetSelect_ = packetSelect;
    }

    /** @return the V2 operating mode */
    public int getOperatingMode() {
        return operatingMode_;
    }

    /** @param mode the V2 operating mode */
    public void setOperatingMode(int mode) {
        operatingMode_ = mode;
    }

    /** @return the V2 format select */
    public int getFormatSelect() {
        return formatSelect_;
    }

    /** @param formatSelect the V2 format select */
    public void setFormatSelect(int formatSelect) {
        formatSelect_ = formatSelect;
    }

    /** @return the V2 frame flags, bit N = ff N */
    public int getFrameFlags() {
        return frameFlags_;
    }

    /** @param flags the V2 frame flags */
    public void setFrameFlags(int flags) {
        frameFlags_ = flags & 0xFF;
    }

    /** @return the sensor period in microseconds */
    public int getSensorPeriod() {
        return sensorPeriodUs_;
    }

    /**
     * Changes the sensor period; the streamed reports follow it.
     *
     * @param periodUs the period in microseconds
     */
    public synchronized void setSensorPeriod(int periodUs) {
        sensorPeriodUs_ = periodUs;
        if (stream_ != null) {
            stopStream();
            startStream();
        }
    }

    /** @return the next sequence number of a streamed report */
    public int nextSequence() {
        return sequence_++;
    }

    // ---------------------------------------------------------------- presence

    /**
     * @param listener told when this device arrives or leaves
     */
    public void addPresenceListener(PresenceListener listener) {
        presenceListeners_.add(listener);
    }

    /**
     * The device leaves (for example to restart in its bootloader) and comes back after a while,
     * possibly as another identity. Open handles are told they were removed and are closed; the
     * presence listeners hear of the departure and of the arrival.
     *
     * @param identity identity to come back as (null keeps the current one)
     * @param absentMs how long the device stays away
     */
    public void reenumerate(final String identity, long absentMs) {
        schedule(new Runnable() {
            @Override
            public void run() {
                leave();
            }
        }, 0);
        schedule(new Runnable() {
            @Override
            public void run() {
                arrive(identity);
            }
        }, Math.max(absentMs, 1));
    }

    /** The device is unplugged (device thread). */
    private void leave() {
        if (!present_) {
            return;
        }
        present_ = false;
        synchronized (this) {
            stopStream();
        }
        for (Port port : ports_) {
            port.removed();
        }
        ports_.clear();
        for (PresenceListener l : presenceListeners_) {
            l.departed(this);
        }
    }

    /** The device is plugged in again (device thread). */
    private void arrive(String identity) {
        if (present_) {
            return;
        }
        if (identity != null) {
            identity_ = identity;
            loadIdentity();
        }
        epoch_++;
        present_ = true;
        log_.info("Simulated device " + name_ + " arrived as " + getHandle());
        for (PresenceListener l : presenceListeners_) {
            l.arrived(this);
        }
    }

    // ---------------------------------------------------------------- ports and messages

    /**
     * Opens a handle; streaming starts with the first one.
     *
     * @param port receiver of the reports
     */
    public synchronized void openPort(Port port) {
        ports_.add(port);
        if (stream_ == null) {
            startStream();
        }
    }

    /**
     * Closes a handle; streaming stops with the last one.
     *
     * @param port the receiver given to openPort
     */
    public synchronized void closePort(Port port) {
        ports_.remove(port);
        if (ports_.isEmpty()) {
            stopStream();
        }
    }

    /** @return true while at least one handle is open (reports reach someone) */
    public boolean isOpen() {
        return !ports_.isEmpty();
    }

    /**
     * Hands a request to the device thread, which asks the responders in turn.
     *
     * @param msg a copy of the request
     * @return completes once the request is handled
     */
    public Future<?> request(final HidOutMsg msg) {
        return thread_.schedule(new Runnable() {
            @Override
            public void run() {
                if (!present_) {
                    return;
                }
                for (SimResponder responder : SimResponders.RESPONDERS) {
                    try {
                        if (responder.respond(SimDevice.this, msg)) {
                            return;
                        }
                    } catch (RuntimeException ex) {
                        log_.warning(responder.getClass().getSimpleName() + " failed on " + msg + ": " + ex);
                        return;
                    }
                }
                log_.fine("No simulated reply to " + msg);
            }
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends a report to every open handle, asynchronously through the device thread.
     *
     * @param msg the report
     */
    public void reply(final HidInMsg msg) {
        schedule(new Runnable() {
            @Override
            public void run() {
                deliver(msg);
            }
        }, LATENCY_MS);
    }

    /**
     * Runs work on the device thread after a delay (for replies that take time).
     *
     * @param work the work
     * @param delayMs the delay in ms
     */
    public void schedule(Runnable work, long delayMs) {
        thread_.schedule(work, delayMs, TimeUnit.MILLISECONDS);
    }

    private void deliver(HidInMsg msg) {
        if (!present_) {
            return;
        }
        for (Port port : ports_) {
            port.receive(msg);
        }
    }

    private void startStream() {
        long period = Math.max(sensorPeriodUs_, 1000);
        stream_ = thread_.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    for (HidInMsg msg : SimReports.stream(SimDevice.this)) {
                        deliver(msg);
                    }
                } catch (RuntimeException ex) {
                    log_.warning("Streaming failed: " + ex);
                }
            }
        }, period, period, TimeUnit.MICROSECONDS);
    }

    private void stopStream() {
        if (stream_ != null) {
            stream_.cancel(false);
            stream_ = null;
        }
    }

    @Override
    public String toString() {
        return getHandle();
    }
}
