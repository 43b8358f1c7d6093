/*
 * Runs the FRS clients that face the user (the raw panel, the QA sweep processor, and the
 * configurator with its control panel) against FrsManager, the tick supplier and the first
 * simulated device on one event channel. Each test gets a new channel with a recorder for routed
 * property changes and connection status, and waits for the device connection before starting.
 * Clients get their settings through set(), which calls propertyChange directly, and results are
 * read back from the recorder by property name. The configurator test also drives Swing buttons on
 * the event thread and reaches private panel members by reflection.
 */
package com.cydezo.dodonpa.frs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.SystemTickSupplier;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.cyclone.router.PropertyChangeRouter;
import com.cydezo.fsp.jfreespaceAccess.EventRecorder;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The FRS jobs as the program joins them: each client with FrsManager, the tick supplier and the
 * first simulated device (FSP2xx) on one channel.
 */
public class FrsJobsTest {

    /**
     * Uses the same selection|choices form as the Target Device value: the part before the bar is
     * the chosen record, and the comma-separated list after it holds the offered types.
     */
    private static final String RECORD_TYPES = "TRACKING_NUM|DCD,TRACKING_NUM,MISCELLANEOUS,";

    private EventChannel channel_;
    private EventRecorder rec_;

    @Before
    public void channel() throws Exception {
        channel_ = new EventChannel();
        rec_ = new EventRecorder(Event.EventType.PROPERTY_CHANGE_ROUTABLE, Event.EventType.CONNECTION_STATUS);
        channel_.subscribeObject(rec_);
        channel_.subscribeObject(new FrsManager());
        channel_.subscribeObject(new SystemTickSupplier());
        EventRecorder.supplier(channel_, "handle=SimDevice-1");
        rec_.connected();
    }

    @After
    public void close() {
        channel_.finalizeChannel();
    }

    /**
     * Delivers a property change straight to the target with a null old value, without going
     * through the channel.
     */
    private static void set(Object target, String name, String value) {
        ((PropertyChangeListener) target).propertyChange(new PropertyChangeEvent(target, name, null, value));
    }

    /** The next value of a routed property other than the blank that clears it first. */
    private String result(String name) throws InterruptedException {
        String v;
        while ((v = rec_.property(name)).isEmpty()) {
            // skip
        }
        return v;
    }

    /** Raw read/write/clear with the combobox values as the panel first routes them. */
    @Test
    public void rawReadWriteClear() throws Exception {
        FrsManagerUi ui = new FrsManagerUi();
        set(ui, "Target Device", "LOOP|LOOP,DONGLE,EFLASH,");
        set(ui, "Record", RECORD_TYPES);
        channel_.subscribeObject(ui);
        set(ui, "Read", "true");
        // Read result can show a blank first, so result() waits past it. Read record is read
        // directly after that.
        assertEquals("SUCCESS", result("Read result"));
        assertEquals("0x12345", rec_.property("Read record"));

        set(ui, "Record", "MISCELLANEOUS");
        set(ui, "Write value", "0x10, 5");
        set(ui, "Write", "true");
        assertEquals("SUCCESS", result("Write result"));
        set(ui, "Read", "true");
        // The value written as 0x10, 5 reads back with each word in hex.
        assertEquals("0x10, 0x5", rec_.property("Read record"));
        set(ui, "Clear", "true");
        // Clear reports through Write result as well. After it the record reads back as empty.
        assertEquals("SUCCESS", result("Write result"));
        set(ui, "Read", "true");
        assertEquals("READ_RECORD_EMPTY", result("Read result"));
        assertEquals("{EMPTY}", rec_.property("Read record"));
    }

    /** The QA sweep reads every record type of the dongle, one status per type; Read re-reads the last. */
    @Test
    public void qaSweepOfTheDongle() throws Exception {
        FrsPropertyProcessor qa = new FrsPropertyProcessor();
        channel_.subscribeObject(qa);
        set(qa, "TEST", "DONGLE");
        // Collects the latest status for each property name until FRS_DONE ends the sweep. A later
        // event for the same name replaces the earlier one.
        Map<String, String> status = new HashMap<String, String>();
        while (true) {
            PropertyChangeEvent evt = ((PropertyChangeRoutable) rec_.next(Event.EventType.PROPERTY_CHANGE_ROUTABLE)).getEvent();
            if (evt.getPropertyName().equals("FRS_DONE")) {
                break;
            }
            status.put(evt.getPropertyName(), String.valueOf(evt.getNewValue()));
        }
        // Each record type must have reported a status, whatever its result.
        for (FrsRecordType t : FrsRecordType.values()) {
            assertTrue(t.name(), status.containsKey(t.name()));
        }
        // A successful read's status includes its word count. SCD_ACTIVE is reported as
        // unrecognised on the dongle.
        assertEquals("SUCCESS - 1 Words", status.get("USB_PID"));
        assertEquals("UNRECOGNIZED_FRS_TYPE", status.get("SCD_ACTIVE"));
        set(qa, "Target Device", "LOOP|LOOP,DONGLE,");
        set(qa, "Read", "true");
        assertEquals("READ_RECORD_EMPTY", rec_.property("AR_VR_STABILIZATION"));
    }

    // ------------------------------------------------------------------ configurator

    private static AbstractButton button(Container c, String text) {
        // Searches the component tree depth first. The first button whose text matches exactly is
        // returned, and null comes back when none matches.
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Clicks on the event thread, then checks isEnabled there every 20 ms for up to 5 s. It
     * returns as soon as the button reads enabled, which may be right after the click, and
     * otherwise throws an AssertionError.
     */
    private static void press(final AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            final boolean[] on = new boolean[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    on[0] = b.isEnabled();
                }
            });
            if (on[0]) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("buttons stay off");
    }

    private static FrsConfigurableRecord[] records(FrsControlPanel panel) throws Exception {
        // Reads the panel's private frsRecordSet_ field by reflection, so renaming that field
        // breaks this test.
        Field f = FrsControlPanel.class.getDeclaredField("frsRecordSet_");
        f.setAccessible(true);
        return (FrsConfigurableRecord[]) f.get(panel);
    }

    private static int[][] data(FrsConfigurableRecord[] records) {
        int[][] d = new int[records.length][];
        for (int i = 0; i < records.length; i++) {
            // Each array is cloned, so the snapshot does not depend on whether getDataInt returns
            // the record's own array.
            d[i] = records[i].getDataInt().clone();
        }
        return d;
    }

    /** The panel's private load/save of one file format, as its buttons call it after the chooser. */
    private static void file(final FrsControlPanel panel, final String method, final File file) throws Exception {
        // Looks up the private load or save method that takes a File and runs it on the event
        // thread. An exception from it is rethrown wrapped, so invokeAndWait reports it to the
        // test.
        final Method m = FrsControlPanel.class.getDeclaredMethod(method, File.class);
        m.setAccessible(true);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    m.invoke(panel, file);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Read from Device fills the DEVELOPER records; each file format saves them and loads them back
     * after the records were cleared (the calibration XML carries SCD_ACTIVE only); Write to Device
     * writes them back.
     */
    @Test
    public void configuratorReadsSavesLoadsAndWrites() throws Exception {
        FrsConfigurator configurator = new FrsConfigurator();
        FrsControlPanel panel = new FrsControlPanel();
        PropertyChangeRouter router = new PropertyChangeRouter(channel_);
        channel_.subscribeObject(router);
        // The configurator and the panel are registered with the router under the same FRS
        // Configurator name.
        router.addListener(configurator, "FRS Configurator");
        router.addListener(panel, "FRS Configurator");
        channel_.subscribeObject(panel);
        set(panel, "permission", "DEVELOPER");
        channel_.subscribeObject(configurator);
        // the configurator's RESET_UI at link must reach the panel before Read is pressed
        rec_.property("RESET_UI");
        Thread.sleep(300);
        press(button(panel, "Read from Device"));
        FrsConfigurableRecord[] records = records(panel);
        // Holds the index of the SCD_ACTIVE record and stays -1 if no such record is listed.
        int scd = -1;
        for (int i = 0; i < records.length; i++) {
            // No record above DEVELOPER access may be listed for the DEVELOPER permission set on
            // the panel.
            assertTrue(records[i].getRecordType().getAccess().ordinal() <= FrsRecordTypeAccess.DEVELOPER.ordinal());
            if (records[i].getRecordType() == FrsRecordType.SCD_ACTIVE) {
                scd = i;
            }
        }
        assertEquals(65, records[scd].getLength());
        int[][] read = data(records);

        // Each name completes save…Records and open…Records, and the empty one selects saveRecords
        // and openRecords. Index 0 is XML and gets a .xml file; the others get .txt.
        String[] formats = {"Xml", "", "Hex"};
        File[] files = new File[formats.length];
        for (int i = 0; i < formats.length; i++) {
            files[i] = File.createTempFile("frs", i == 0 ? ".xml" : ".txt");
            files[i].deleteOnExit();
            file(panel, "save" + formats[i] + "Records", files[i]);
        }
        for (int i = 0; i < formats.length; i++) {
            set(panel, "RESET_UI", "true");
            // Each load follows a RESET_UI that clears the records, so the values checked come
            // from the file.
            file(panel, "open" + formats[i] + "Records", files[i]);
            // The XML file restores SCD_ACTIVE to its read values while the first record stays
            // empty. The other formats must restore all records exactly.
            if (i == 0) {
                assertArrayEquals(read[scd], records[scd].getDataInt());
                assertEquals(0, records[0].getLength());
            } else {
                assertArrayEquals(formats[i], read, data(records));
            }
        }

        press(button(panel, "Write to Device"));
        // After Write to Device each record's status must be SUCCESS, and the record type names
        // the one that failed.
        for (FrsConfigurableRecord r : records) {
            assertEquals(r.getRecordType().name(), "Status: SUCCESS", "Status: " + r.getStatus());
        }
    }
}
