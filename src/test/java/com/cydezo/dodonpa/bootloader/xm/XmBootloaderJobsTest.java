/*
 * Exercises three external-flash jobs against the simulated handheld through the FRS manager:
 * program-and-upgrade followed by a query, one test-suite case, and the FRS write stress. Each
 * test gets a fresh kit that records property changes, HID identifications and FRS write
 * responses. open() starts ticks, adds FrsManager, brings up one simulated device and waits for it
 * to become active, and close() shuts the kit down.
 */
package com.cydezo.dodonpa.bootloader.xm;

import static org.junit.Assert.assertEquals;

import com.cydezo.cyclone.console.ControlPanelTable;
import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.Driver;
import com.cydezo.cyclone.eventChannelManager.XmlParser;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.dodonpa.FirmwareKit;
import com.cydezo.dodonpa.bootloader.xm.ut.XmBootloaderTestManager;
import com.cydezo.dodonpa.bootloader.xm.ut.XmBootloaderWriteReqTester;
import com.cydezo.dodonpa.frs.FrsManager;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * External flash (XM) upgrade, its test suite and the FRS write stress, through the FRS manager
 * and the simulated handheld.
 */
public class XmBootloaderJobsTest {
    /**
     * The three event types listed are the ones the tests below wait on with next() and
     * property().
     */
    private final FirmwareKit kit_ = new FirmwareKit(Event.EventType.PROPERTY_CHANGE_ROUTABLE,
            Event.EventType.HID_DEVICE_IDENTIFICATION, Event.EventType.FRS_WRITE_RSP);

    @Before
    public void open() throws Exception {
        kit_.ticks();
        kit_.add(new FrsManager());
        kit_.device("productId=0xc080", 0);
        kit_.property("__active__", "true", 3000);
    }

    @After
    public void close() {
        kit_.close();
    }

    @Test
    public void programAndUpgradeThenQueryShowsTheImage() throws Exception {
        XmBootloaderUpgradeUi ui = kit_.add(new XmBootloaderUpgradeUi());
        kit_.set(ui, "Image file name", FirmwareKit.file(FirmwareKit.image(FirmwareKit.IM, 16, 10001438, 2, 5, 305)) + "|bin");
        kit_.set(ui, "Program and Upgrade", "true");
        // The status must first read Upgrading... and then a no-error status, so the upgrade has
        // both started and finished within the two timeouts.
        kit_.property("Operation status", "Upgrading...", 10000);
        kit_.property("Operation status", "No error (0x", 5000);
        // After the upgrade a product ID request is sent, and identifications are read until one
        // from the loop device arrives. Its build number must be 305, the last value passed to
        // image().
        kit_.send(new ProductIdRequestEvent());
        DeviceIdentification id;
        do {
            id = ((HidDeviceIdentificationEvent) kit_.next(Event.EventType.HID_DEVICE_IDENTIFICATION, 3000)).getDeviceId();
        } while (!id.isLoop());
        assertEquals(305, id.getSoftwareBuildNumber());

        // Query reports what the device now holds: part 10001438, version 2.5.0 built from the
        // values 2 and 5, and build 305, all as given to image().
        kit_.set(ui, "Query", "true");
        assertEquals("10001438", kit_.property("    Part #", "", 10000));
        assertEquals("2.5.0", kit_.property("    Version", "", 3000));
        assertEquals("305", kit_.property("    Build #", "", 3000));
    }

    @Test
    public void testSuiteCaseComparesTheValidationError() throws Exception {
        XmBootloaderTestManager manager = kit_.add(new XmBootloaderTestManager());
        kit_.set(manager, "Image file name", FirmwareKit.file(FirmwareKit.image(FirmwareKit.IM, 1024, 10001438, 2, 6, 306)) + "|bin");
        kit_.set(manager, "Repeat Time", "1");
        // Only the CRC error case is selected, run once. Its status must pass through PROGRAMMING
        // before reaching PASSED.
        kit_.set(manager, "testCrcError", "true");
        kit_.property("Test Case Status", "PROGRAMMING", 3000);
        kit_.property("Test Case Status", "PASSED", 20000);
        // the Firmware configuration's table shows each case's expected and actual error
        XmlParser config = new XmlParser();
        // The table's columns come from the Test Result property of XmBootloaderTestManager in
        // config-firmware.xml, which is loaded from the Driver class's resources, so this check
        // depends on that configuration.
        config.load(Driver.class.getResource("config-firmware.xml").toString());
        ControlPanelTable table = new ControlPanelTable(null, "Test Result",
                config.getTargets().get("XmBootloaderTestManager").getProperties().get("Test Result"));
        // The Test Result value for testCrcError is fed into the table. It must give three
        // columns, with Image CRC error in the third column of the first row.
        table.setFieldValue(kit_.property("Test Result", "testCrcError", 3000));
        assertEquals(3, table.getColumnCount());
        assertEquals("Image CRC error", table.getValueAt(0, 2));
    }

    @Test
    public void writeStressSendsRequestsUntilStopped() throws Exception {
        XmBootloaderWriteReqTester tester = kit_.add(new XmBootloaderWriteReqTester());
        // With Repeat set to 100 ms, two FRS write responses must arrive, each within 3 s, before
        // Stop is set.
        kit_.set(tester, "Repeat (msec)", "100");
        kit_.set(tester, "Start", "true");
        kit_.next(Event.EventType.FRS_WRITE_RSP, 3000);
        kit_.next(Event.EventType.FRS_WRITE_RSP, 3000);
        kit_.set(tester, "Stop", "true");
    }
}
