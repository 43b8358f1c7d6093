/*
 * Covers USB code download to the dongle at three levels. The full test resets the dongle into its
 * bootloader, verifies, programs a 148-byte package in status windows that reach at most 64 bytes
 * past the offset, launches it, and checks the identification it then reports. The single-window
 * test feeds the manager hand-made bootloader events with no device present. The auto-program test
 * checks the reset destination taken from the combobox value and the firmware left on the
 * simulated dongle.
 */
package com.cydezo.dodonpa.bootloader.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.BootloaderConnectionStatusEvent;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.dodonpa.FirmwareKit;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.fsp.jfreespaceAccess.JFreespaceDeviceSupplier;
import com.cydezo.fsp.jfreespaceAccess.JFreespaceDiscoverySupplier;
import com.cydezo.jfreespace.sim.SimDevice;
import com.cydezo.jfreespace.sim.SimFirmware;
import com.cydezo.jfreespace.sim.SimWorld;

import org.junit.After;
import org.junit.Test;

/**
 * USB code download from the program's start of a reset to the launch of the new code, on the
 * simulated dongle and its USB bootloader; and the download rules the manager rests on.
 */
public class UsbBootloaderJobsTest {
    /**
     * Also records bootloader status, data and response events and reset requests, so the tests
     * can wait on the manager's traffic directly.
     */
    private final FirmwareKit kit_ = new FirmwareKit(Event.EventType.PROPERTY_CHANGE_ROUTABLE,
            Event.EventType.HID_DEVICE_IDENTIFICATION, Event.EventType.BOOTLOADER_USB_STATUS_EVENT,
            Event.EventType.BOOTLOADER_USB_DATA_EVENT, Event.EventType.BOOTLOADER_USB_RESPONSE,
            Event.EventType.GENERIC_OUT_RESET_TO_BOOTLOADER);

    @After
    public void close() {
        kit_.close();
    }

    @Test
    public void resetProgramAndLaunchGiveTheDongleItsNewBuild() throws Exception {
        kit_.ticks();
        kit_.add(new JFreespaceDiscoverySupplier());
        UsbBootloaderManager manager = kit_.add(new UsbBootloaderManager());
        UsbBootloaderUpgradeUi ui = kit_.add(new UsbBootloaderUpgradeUi());
        kit_.device("productId=0xc080", 0);
        // A second supplier opens product 0xc0b0 on interface 1, alongside 0xc080 on interface 0.
        kit_.device("productId=0xc0b0", 1);
        kit_.property("__active__", "true", 3000);
        // DONGLE, the value before the bar, is chosen from the listed DONGLE,LOOP choices.
        kit_.set(manager, "device", "DONGLE|DONGLE,LOOP,");
        byte[] image = FirmwareKit.image(FirmwareKit.USB, 48, 10001433, 1, 5, 120);
        // 20 metadata + 72 header + 48 code + 8 CRC bytes make 148.
        assertEquals(148, image.length);
        kit_.set(ui, "filename", FirmwareKit.file(image) + "|bin");

        kit_.set(ui, "reset", "true");
        kit_.property("status", "Bootloader Ready", 6000);
        kit_.set(ui, "verify", "true");
        kit_.property("status", "STATE_VERIFYING", 6000);
        kit_.property("status", "STATE_READY, ERROR_NONE", 6000);
        kit_.property("status", "Programming completed successfully", 3000);
        // Reset and verify must complete before programming. Clearing the recorded events here
        // means the status loop below sees only the programming run.
        kit_.clear();
        kit_.set(ui, "program", "true");
        BootloaderUsbStatusResponseEvent status;
        int sent = 0;
        // Each programming status may grant at most 64 bytes past its offset, and the window of
        // the latest one is kept as the amount sent. The loop ends at the first ready status seen
        // after at least one programming status.
        do {
            status = kit_.next(Event.EventType.BOOTLOADER_USB_STATUS_EVENT, 3000);
            if (status.inProgramming()) {
                assertTrue(status.getWindow() - status.getOffset() <= 64);
                sent = status.getWindow();
            }
        } while (!status.inReady() || sent == 0);
        // The last window must cover the whole 148-byte file.
        assertEquals(148, sent);
        assertTrue(status.isFlashValid());
        kit_.property("status", "Programming completed successfully", 3000);

        kit_.set(ui, "launch", "true");
        // Launch brings the application back. Once __active__ is set, the identification must
        // carry the part, version and build written into the image.
        kit_.property("__active__", "true", 6000);
        kit_.send(new ProductIdRequestEvent());
        DeviceIdentification id = ((HidDeviceIdentificationEvent) kit_.next(Event.EventType.HID_DEVICE_IDENTIFICATION, 3000)).getDeviceId();
        assertEquals(10001433, id.getSoftwarePartNumber());
        assertEquals("1.5.0", id.getSoftwareVersion());
        assertEquals(120, id.getSoftwareBuildNumber());
    }

    /** An image that fits one window ends as soon as the device is ready again. */
    @Test
    public void downloadOfOneWindowCompletes() throws Exception {
        // There are no ticks or devices here, so the manager sees only the events this test
        // pushes.
        UsbBootloaderManager manager = kit_.add(new UsbBootloaderManager());
        kit_.send(new BootloaderConnectionStatusEvent(true));
        kit_.property("State", "BootloaderIdle", 3000);
        // A 60-byte file is small enough for a single window.
        kit_.send(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.PROGRAM, FirmwareKit.file(new byte[60])));
        kit_.property("State", "Data", 3000);
        kit_.send(new BootloaderUsbStatusResponseEvent(3, 0, 0, 60, 0, 0));
        // After the first hand-made status, the manager must send its data event. The second
        // status must then lead to COMPLETED_PROGRAM.
        kit_.next(Event.EventType.BOOTLOADER_USB_DATA_EVENT, 3000);
        kit_.send(new BootloaderUsbStatusResponseEvent(0, 0, 10001652, 3, 1, 0));
        assertEquals(UsbBootloaderResponseEvent.Response.COMPLETED_PROGRAM, completedOrFailed());
    }

    /**
     * Skips other responses until completion or failure. If neither arrives, next fails after 3 s.
     */
    private UsbBootloaderResponseEvent.Response completedOrFailed() throws InterruptedException {
        while (true) {
            UsbBootloaderResponseEvent.Response r = ((UsbBootloaderResponseEvent) kit_.next(Event.EventType.BOOTLOADER_USB_RESPONSE, 3000)).getResponse();
            if (r == UsbBootloaderResponseEvent.Response.COMPLETED_PROGRAM || r == UsbBootloaderResponseEvent.Response.FAILED) {
                return r;
            }
        }
    }

    /**
     * The device chosen in the combobox picks the reset destination; auto-programming resets the
     * dongle, verifies its file and programs it (the manager exits the program when the application
     * comes back, so the test does not let it see that).
     */
    @Test
    public void autoProgramResetsVerifiesAndProgramsTheDongle() throws Exception {
        kit_.ticks();
        kit_.add(new JFreespaceDiscoverySupplier());
        UsbBootloaderManager manager = kit_.add(new UsbBootloaderManager());
        kit_.set(manager, "device", "LOOP|DONGLE,LOOP,");
        // The value before the bar picks the destination, and LOOP must give destination 4.
        assertEquals(4, manager.getDest());
        kit_.set(manager, "device", "DONGLE|DONGLE,LOOP,");
        kit_.set(manager, "filename", FirmwareKit.file(FirmwareKit.image(FirmwareKit.USB, 48, 10001433, 1, 5, 120)));
        JFreespaceDeviceSupplier application = kit_.device("productId=0xc080", 0);
        kit_.device("productId=0xc0b0", 1);
        kit_.property("__active__", "true", 3000);
        kit_.set(manager, "disableappcheck", "false");
        kit_.set(manager, "autoprogram", "true");
        // Auto-programming must begin by sending a reset to the bootloader.
        kit_.next(Event.EventType.GENERIC_OUT_RESET_TO_BOOTLOADER, 6000);
        kit_.property("status", "STATE_VERIFYING", 6000);
        // The application supplier is removed while verifying is still under way.
        kit_.channel().unsubscribeObject(application);
        kit_.property("status", "STATE_READY, ERROR_NONE", 6000);
        kit_.property("status", "STATE_PROGRAMMING", 6000);
        kit_.property("status", "STATE_READY, ERROR_NONE", 6000);
        // The firmware stored for the dongle destination must now hold the package's part number
        // and build.
        SimFirmware dongle = SimFirmware.of(SimWorld.getDevices().get(0), SimDevice.DEST_DONGLE);
        assertEquals(10001433, dongle.getPartNumber());
        assertEquals(120, dongle.getBuild());
        // the manager launches the new code; the application comes back for the tests that follow
        kit_.property("State", "NotConnected", 6000);
        // The manager is removed before a new application supplier is added, so it does not act on
        // the returning application.
        kit_.channel().unsubscribeObject(manager);
        kit_.device("productId=0xc080", 0);
        kit_.property("__active__", "true", 6000);
    }
}
