package com.cydezo.dodonpa;

import static org.junit.Assert.fail;

import com.cydezo.cyclone.driver.SystemTickSupplier;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.jfreespaceAccess.JFreespaceDeviceSupplier;
import com.cydezo.jfreespace.sim.SimFirmware;
import com.cydezo.jfreespace.sim.SimWorld;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Test helper: packaged firmware images made by the tests, and an event channel with targets and
 * the simulated device whose events of the given types are recorded.
 */
public class FirmwareKit implements PushConsumer {
    /** Header sizes of an in-module / external flash image and of a USB bootloader image. */
    public static final int IM = 104, USB = 72;

    /**
     * Each kit owns one channel. close finalizes it and forgets the simulated firmware, so images
     * flashed in one test do not reach the next.
     */
    private final EventChannel channel_ = new EventChannel();
    private final Event.EventType[] types_;
    /**
     * Unbounded. Events of the desired types pile up until next takes them or clear drops them.
     */
    private final BlockingQueue<Event> events_ = new LinkedBlockingQueue<Event>();
    private PushConsumer consumer_;

    public FirmwareKit(Event.EventType... types) {
        types_ = types;
        // Starts from the first simulated device's default firmware whatever an earlier test
        // flashed.
        SimFirmware.forget(SimWorld.getDevices().get(0));
        channel_.subscribeObject(this);
    }

    /**
     * A package: metadata block, then an upgrade image (header of headerSize bytes, code whose
     * first words are part, version and build, code CRC, upgrade CRC).
     */
    public static byte[] image(int headerSize, int codeSize, int part, int major, int minor, int build) {
        // Layout: 20-byte metadata, then header, code and two 4-byte CRCs. For IM with 16 code
        // bytes: 20 + 104 + 16 + 8 = 148.
        ByteBuffer b = ByteBuffer.allocate(20 + headerSize + codeSize + 8);
        // Metadata is 4 + 4 + 4 + 1 + 1 + 2 + 4 = 20 bytes, matching the 12-byte length field
        // after the first two ints.
        b.putInt(0x3707AB4A).putInt(12).putInt(part).put((byte) major).put((byte) minor).putChar((char) 0).putInt(build);
        // The file size here covers the upgrade image without metadata: 104 + 16 + 8 = 128.
        b.putInt(0x6572D028).putInt(headerSize + codeSize + 8).putInt(1).putInt(1).putInt(1);
        b.position(20 + 36);
        b.putInt(0x46535031);
        // The header's last int is the code size. The code then starts with part, version word and
        // build, so filling begins at byte 12.
        b.position(20 + headerSize - 4);
        // Version 2.3 gives the word 0x02030000; the build is a separate int.
        b.putInt(codeSize).putInt(part).putInt((major << 24) | (minor << 16)).putInt(build);
        for (int i = 12; i < codeSize; i++) {
            // The byte cast keeps the low 8 bits of i * 7, so the filler is non-zero and varies.
            b.put((byte) (i * 7));
        }
        // The code CRC covers the code only. The upgrade CRC covers header, code and code CRC, so
        // it is the package's last 4 bytes.
        b.putInt(crc(b.array(), 20 + headerSize, codeSize));
        b.putInt(crc(b.array(), 20, headerSize + codeSize + 4));
        return b.array();
    }

    private static int crc(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, offset, length);
        // The int keeps the low 32 bits of the unsigned CRC; ByteBuffer writes it big-endian.
        return (int) crc.getValue();
    }

    /** Writes data to a temporary file and returns its path. */
    public static String file(byte[] data) throws IOException {
        File f = File.createTempFile("firmware", "_pkg.bin");
        // Files live until the JVM exits; a test may still delete one earlier.
        f.deleteOnExit();
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    public EventChannel channel() {
        return channel_;
    }

    /** Subscribes a target (and returns it). */
    public <T> T add(T target) {
        channel_.subscribeObject(target);
        return target;
    }

    /** The ticks that timeouts and polling rest on. */
    public void ticks() {
        add(new SystemTickSupplier());
    }

    /** A device supplier that opens the first device its filter lets through. */
    public JFreespaceDeviceSupplier device(String filter, int interfaceId) {
        // Properties are set before subscribing, so the supplier has its filter when it joins the
        // channel.
        JFreespaceDeviceSupplier s = new JFreespaceDeviceSupplier();
        set(s, "autodetect", "true");
        set(s, "filter", filter);
        set(s, "interfaceId", Integer.toString(interfaceId));
        return add(s);
    }

    /** Routes a property to a target, as the router does. */
    public void set(Object target, String name, Object value) {
        ((PropertyChangeListener) target).propertyChange(new PropertyChangeEvent(this, name, null, value));
    }

    public Event.EventType[] getEventsDesired() {
        return types_;
    }

    public void push(Event event) {
        events_.add(event);
    }

    public void link(PushConsumer consumer) {
        consumer_ = consumer;
    }

    /** Pushes an event into the channel. */
    public void send(Event event) {
        // consumer_ is set only by link; sending before the channel has linked the kit fails.
        consumer_.push(event);
    }

    public void unlink() {
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    /** Waits for the next event of a type, skipping others. */
    @SuppressWarnings("unchecked")
    public <T extends Event> T next(Event.EventType type, long ms) throws InterruptedException {
        // Events of other types are taken off the queue and dropped, so a later wait cannot see
        // them.
        long end = System.currentTimeMillis() + ms;
        for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
            Event e = events_.poll(left, TimeUnit.MILLISECONDS);
            if (e != null && e.getType() == type) {
                return (T) e;
            }
        }
        // fail throws, so the return after it is never reached.
        fail("no " + type);
        return null;
    }

    /** Waits for a routed property of that name whose value starts with the given text. */
    public String property(String name, String value, long ms) throws InterruptedException {
        // Non-matching properties are consumed while waiting, which lets a later call wait for a
        // newer value.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Math.max keeps a 1 ms poll once the deadline has passed; next then fails instead of
            // returning.
            PropertyChangeEvent evt = ((PropertyChangeRoutable) next(Event.EventType.PROPERTY_CHANGE_ROUTABLE,
                    Math.max(1, end - System.currentTimeMillis()))).getEvent();
            String v = String.valueOf(evt.getNewValue());
            if (evt.getPropertyName().equals(name) && v.startsWith(value)) {
                return v;
            }
        }
    }

    public void clear() {
        events_.clear();
    }

    public void close() {
        channel_.finalizeChannel();
        SimFirmware.forget(SimWorld.getDevices().get(0));
    }
}
