/*
 * Tests the firmware upgrade manager against one simulated handheld: an IM upgrade of a package
 * written into the application's firmware folder, and an EFLASH upgrade built from explicit
 * request properties. start() sets up the kit and waits for activity. handheld() waits for the
 * manager to offer the loop device, and upgradeAndWait() submits one request and blocks until the
 * manager is no longer busy. After each upgrade a product ID request shows the build the handheld
 * now reports.
 */
package com.cydezo.dodonpa.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.PropertyLoader;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.dodonpa.FirmwareKit;
import com.cydezo.dodonpa.bootloader.im.ImBootloaderDfuManager;
import com.cydezo.dodonpa.frs.FrsManager;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

/**
 * The firmware upgrade panel's manager: finding devices and packages, an IM upgrade after which
 * the handheld identifies with its new build, and an external flash (EFLASH) upgrade.
 */
public class DfuJobsTest {
    private final FirmwareKit kit_ = new FirmwareKit(Event.EventType.PROPERTY_CHANGE_ROUTABLE,
            Event.EventType.HID_DEVICE_IDENTIFICATION);
    /**
     * Holds the package written into the firmware folder; close() deletes it when it is set, so it
     * does not stay in that folder.
     */
    private File package_;

    @After
    public void close() throws Exception {
        kit_.close();
        if (package_ != null) {
            Files.delete(package_.toPath());
        }
    }

    /**
     * Must run before handheld(), because it creates the manager whose ADD events that method
     * waits for.
     */
    private DfuManager start() throws Exception {
        kit_.ticks();
        DfuManager manager = kit_.add(new DfuManager());
        kit_.device("productId=0xc080", 0);
        kit_.property("__active__", "true", 3000);
        return manager;
    }

    /** The handheld as the manager offers it to the panel. */
    private DeviceIdentification handheld() throws Exception {
        // Reads routed property changes until an ADD whose new value is the loop device. Other
        // properties and other devices are skipped, and each wait is limited to 3 s.
        while (true) {
            PropertyChangeRoutable r = kit_.next(Event.EventType.PROPERTY_CHANGE_ROUTABLE, 3000);
            if (DfuManagerUi.ADD.equals(r.getEvent().getPropertyName())
                    && ((DeviceIdentification) r.getEvent().getNewValue()).isLoop()) {
                return (DeviceIdentification) r.getEvent().getNewValue();
            }
        }
    }

    /**
     * The manager's UPGRADE property takes a collection, so the single request is put into a
     * TreeSet. BUSY turning false within 30 s marks the end of the upgrade.
     */
    private void upgradeAndWait(DfuManager manager, DfuRequest request) throws Exception {
        Collection<DfuRequest> upgrades = new TreeSet<DfuRequest>();
        upgrades.add(request);
        kit_.set(manager, DfuManagerUi.UPGRADE, upgrades);
        kit_.property(DfuManagerUi.BUSY, "false", 30000);
    }

    @Test
    public void imUpgradeOfAPackageFoundInTheFirmwareFolder() throws Exception {
        DfuManager manager = start();
        kit_.add(new ImBootloaderDfuManager());
        DeviceIdentification id = handheld();
        // The package goes into the folder returned by getAppDfuDirectory, where
        // getDefaultDfuCollection is expected to list it for this handheld.
        package_ = new File(DfuManager.getAppDfuDirectory(), "1000-1438_2.7.0.307_pkg.bin");
        Files.write(package_.toPath(), FirmwareKit.image(FirmwareKit.IM, 16, 10001438, 2, 7, 307));

        DfuRequest found = null;
        // Keeps the last request whose upgrade version is 2.7.0.307. That request must be an
        // available IM upgrade.
        for (DfuRequest r : UpdateQuery.getDefaultDfuCollection(id)) {
            found = "2.7.0.307".equals(r.getUpgradeVersion()) ? r : found;
        }
        assertTrue(found.isUpgrade() && found.isFirmwareAvailable());
        assertEquals(DfuRequest.Type.IM, found.getType());
        upgradeAndWait(manager, found);
        kit_.send(new ProductIdRequestEvent());
        DeviceIdentification now;
        do {
            now = ((HidDeviceIdentificationEvent) kit_.next(Event.EventType.HID_DEVICE_IDENTIFICATION, 3000)).getDeviceId();
        } while (!now.isLoop());
        assertEquals("2.7.0", now.getSoftwareVersion());
        assertEquals(307, now.getSoftwareBuildNumber());
    }

    /** An EFLASH request gets the external flash runner, which writes the image through FRS. */
    @Test
    public void eflashUpgradeRunsToCompletion() throws Exception {
        DfuManager manager = start();
        kit_.add(new FrsManager());
        DeviceIdentification id = handheld();
        // The request is built from properties instead of a query. The search folder is the temp
        // file's folder with a trailing separator, and the file name, type EFLASH and priority are
        // keyed by the device identifier.
        PropertyLoader props = new PropertyLoader(DfuJobsTest.class);
        String file = FirmwareKit.file(FirmwareKit.image(FirmwareKit.IM, 16, 10001438, 2, 8, 308));
        props.setProperty(DfuRequest.P_SEARCH, new File(file).getParent() + File.separator);
        props.setProperty(id.getIdentifier() + "." + DfuRequest.D_FILE, new File(file).getName());
        props.setProperty(id.getIdentifier() + "." + DfuRequest.D_TYPE, "EFLASH");
        props.setProperty(id.getIdentifier() + "." + DfuRequest.D_PRIORITY, "1");
        kit_.clear();
        upgradeAndWait(manager, new DfuRequest(id, props));
        // Each reported software version is collected, so a failing build-number assertion shows
        // the sequence that was seen.
        ArrayList<String> seen = new ArrayList<String>();
        kit_.send(new ProductIdRequestEvent());
        DeviceIdentification now;
        do {
            now = ((HidDeviceIdentificationEvent) kit_.next(Event.EventType.HID_DEVICE_IDENTIFICATION, 3000)).getDeviceId();
            seen.add(now.getSoftwareVersion());
        } while (!now.isLoop());
        assertEquals(seen.toString(), 308, now.getSoftwareBuildNumber());
    }
}
