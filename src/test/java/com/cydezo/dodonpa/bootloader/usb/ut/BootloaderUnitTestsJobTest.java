/*
 * Runs the full USB bootloader unit-test suite on the simulated dongle, then checks that the
 * application can be launched. The test starts ticks, adds the discovery supplier and the
 * processor, and brings up two simulated devices. It waits for the link to become active before it
 * gives the processor an image file and the whole list of test names.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.dodonpa.FirmwareKit;
import com.cydezo.fsp.jfreespaceAccess.JFreespaceDiscoverySupplier;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Test;

/**
 * The USB bootloader unit tests run on the simulated dongle and its USB bootloader.
 */
public class BootloaderUnitTestsJobTest {
    private final FirmwareKit kit_ = new FirmwareKit(Event.EventType.PROPERTY_CHANGE_ROUTABLE);

    @After
    public void close() {
        kit_.close();
    }

    @Test
    public void everyTestOfTheSuitePasses() throws Exception {
        kit_.ticks();
        kit_.add(new JFreespaceDiscoverySupplier());
        BootloaderUnitTestProcessor processor = kit_.add(new BootloaderUnitTestProcessor());
        kit_.device("productId=0xc080", 0);
        kit_.device("productId=0xc0b0", 1);
        kit_.property("__active__", "true", 3000);
        // a package without metadata: the tests spoil header bytes at their offsets in the file
        byte[] image = FirmwareKit.image(FirmwareKit.USB, 600, 10001433, 1, 6, 130);
        // Only the bytes from index 20 to the end of the built image are written to the temporary
        // file that the processor reads.
        kit_.set(processor, "filename", FirmwareKit.file(Arrays.copyOfRange(image, 20, image.length)));
        List<String> names = new BootloaderTestDriver(processor).getTestNames();
        kit_.set(processor, "run", StringUtils.join(names, ","));
        // The suite may take up to 300 seconds. It counts as done when doneTests equals the number
        // of names sent in run.
        kit_.property("doneTests", Integer.toString(names.size()), 300000);
        kit_.property("failedTests", "0", 3000);
        kit_.clear();
        kit_.set(processor, "launchApp", "true");
        kit_.property("AppConnected", "Yes", 10000);
    }
}
