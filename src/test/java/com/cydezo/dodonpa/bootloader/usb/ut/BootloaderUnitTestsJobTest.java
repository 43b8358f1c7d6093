package com.cydezo.dodonpa.bootloader.usb.ut;

import static org.junit.Assert.assertEquals;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.dodonpa.FirmwareKit;
import com.cydezo.fsp.jfreespaceAccess.JFreespaceDiscoverySupplier;

import java.beans.PropertyChangeEvent;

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
    public void normalBootTestPasses() throws Exception {
        kit_.ticks();
        kit_.add(new JFreespaceDiscoverySupplier());
        BootloaderUnitTestProcessor processor = kit_.add(new BootloaderUnitTestProcessor());
        kit_.device("productId=0xc080", 0);
        kit_.device("productId=0xc0b0", 1);
        kit_.property("__active__", "true", 3000);
        kit_.set(processor, "filename", FirmwareKit.file(FirmwareKit.image(FirmwareKit.USB, 600, 10001433, 1, 6, 130)));
        kit_.set(processor, "run", "Boot Test normal");
        while (true) {
            PropertyChangeEvent evt = ((PropertyChangeRoutable) kit_.next(Event.EventType.PROPERTY_CHANGE_ROUTABLE, 20000)).getEvent();
            if ("testStatus".equals(evt.getPropertyName()) && "Boot Test normal".equals(((String[]) evt.getNewValue())[0])
                    && !((String[]) evt.getNewValue())[1].isEmpty()) {
                assertEquals("Passed", ((String[]) evt.getNewValue())[1]);
                return;
            }
        }
    }
}
