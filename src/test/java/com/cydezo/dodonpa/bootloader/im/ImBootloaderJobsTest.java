/*
 * Runs the IM bootloader upgrade UI with its download manager, and the IM bootloader test manager,
 * against the simulated handheld through a FirmwareKit. Each test subscribes its components,
 * usually with a tick supplier and a device supplier for product 0xc080, and waits for __active__
 * = true. It then drives the UI by setting properties and follows progress through the routed
 * status text. FirmwareKit.image builds the packages, so the expected metadata and version follow
 * from its arguments.
 */
package com.cydezo.dodonpa.bootloader.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.dodonpa.FirmwareKit;
import com.cydezo.dodonpa.bootloader.im.ut.ImBootloaderTestManager;
import com.cydezo.dodonpa.bootloader.im.ut.ImBootloaderTestPanel;
import com.cydezo.dodonpa.bootloader.im.ut.ImBootloaderUnitTest;
import com.cydezo.dodonpa.bootloader.im.ut.StandardUpgradeTest;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * The IM bootloader console with its download daemon, and the IM bootloader test suite, on the
 * simulated handheld.
 */
public class ImBootloaderJobsTest {
    /**
     * Also records device identification events, which carry the version reported after launch.
     */
    private final FirmwareKit kit_ = new FirmwareKit(Event.EventType.PROPERTY_CHANGE_ROUTABLE,
            Event.EventType.HID_DEVICE_IDENTIFICATION);

    @After
    public void close() {
        kit_.close();
    }

    @Test
    public void oneClickProgrammingUpgradesTheHandheldAndABadCrcFails() throws Exception {
        kit_.ticks();
        ImBootloaderUpgradeUi ui = kit_.add(new ImBootloaderUpgradeUi());
        kit_.add(new ImBootloaderDfuManager());
        kit_.device("productId=0xc080", 0);
        kit_.property("__active__", "true", 3000);

        // The file name value is the path followed by a |bin suffix.
        kit_.set(ui, "Image file name", FirmwareKit.file(FirmwareKit.image(FirmwareKit.IM, 1024, 10001438, 2, 3, 301)) + "|bin");
        // The metadata text must show part 10001438, version 2.3.0 and build 301, as given to
        // image().
        kit_.property("Image Metadata", "Image Metadata: \n\tPart number: 10001438\n\tVersion: 2.3.0\n\tBuild Number: 301", 3000);
        kit_.set(ui, "One-click Programming", "true");
        kit_.property("Operation status", "Programming complete!", 10000);
        kit_.set(ui, "DFU Command: Launch", "true");
        // After launch a product ID request is sent. Identification events are skipped until one
        // for the loop device, which must report the new version and build.
        kit_.send(new ProductIdRequestEvent());
        DeviceIdentification id;
        do {
            id = ((HidDeviceIdentificationEvent) kit_.next(Event.EventType.HID_DEVICE_IDENTIFICATION, 3000)).getDeviceId();
        } while (!id.isLoop());
        assertEquals("2.3.0", id.getSoftwareVersion());
        assertEquals(301, id.getSoftwareBuildNumber());

        byte[] bad = FirmwareKit.image(FirmwareKit.IM, 16, 10001438, 2, 4, 302);
        // 20 metadata + 104 header + 16 code + 8 CRC bytes make 148. Byte 147 is the last byte of
        // the upgrade CRC, so flipping its low bit must make programming fail.
        assertEquals(148, bad.length);
        bad[147] ^= 0x01;
        kit_.set(ui, "Image file name", FirmwareKit.file(bad) + "|bin");
        kit_.set(ui, "One-click Programming", "true");
        assertEquals("FAILED! Image CRC error (0xC4)", kit_.property("Operation status", "FAILED", 5000));
    }

    @Test
    public void oneClickProgrammingOfADeletedImageFileFails() throws Exception {
        ImBootloaderUpgradeUi ui = kit_.add(new ImBootloaderUpgradeUi());
        kit_.add(new ImBootloaderDfuManager());
        String name = FirmwareKit.file(FirmwareKit.image(FirmwareKit.IM, 16, 10001438, 2, 2, 300));
        kit_.set(ui, "Image file name", name + "|bin");
        kit_.property("Image Metadata", "Image Metadata: ", 3000);
        // The file is deleted after its metadata has been read, so programming starts and must
        // then report FAILED!.
        assertTrue(new File(name).delete());
        kit_.set(ui, "One-click Programming", "true");
        kit_.property("Operation status", "Programming...", 3000);
        kit_.property("Operation status", "FAILED!", 5000);
    }

    @Test
    public void testSuiteRunsTheStandardUpgrade() throws Exception {
        kit_.ticks();
        ImBootloaderTestManager manager = kit_.add(new ImBootloaderTestManager());
        kit_.device("productId=0xc080", 0);
        kit_.property("__active__", "true", 3000);
        StandardUpgradeTest test = new StandardUpgradeTest();
        test.setEnabled(true);
        // Points the upgrade test at the handheld target.
        test.setHcommTarget(HCommTarget.Handheld);
        ArrayList<ImBootloaderUnitTest> tests = new ArrayList<ImBootloaderUnitTest>();
        tests.add(test);
        kit_.set(manager, ImBootloaderTestPanel.IMAGE_FILENAME, FirmwareKit.file(FirmwareKit.image(FirmwareKit.IM, 16, 10001438, 2, 2, 300)));
        // The test list is passed as a property value. UPDATE_UI first names the running test and
        // then reports the no-active-test marker, which ends the 25 s wait.
        kit_.set(manager, ImBootloaderTestPanel.PROPERTY_RUN_TESTS, tests);
        kit_.property(ImBootloaderTestPanel.UPDATE_UI, StandardUpgradeTest.NAME, 3000);
        kit_.property(ImBootloaderTestPanel.UPDATE_UI, ImBootloaderTestManager.NO_ACTIVE_TEST, 25000);
        // The test's failure description becomes the assertion message.
        assertTrue(test.getFailureDescription(), test.isPassed());
    }
}
