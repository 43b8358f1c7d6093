/*
 * Checks that the second upgrade panel's manager reports an image CRC error for a corrupted EFLASH
 * image and then DONE. The test starts ticks, adds the manager and FrsManager, brings up one
 * simulated device and waits for it to become active before it sends the request.
 */
package com.cydezo.dodonpa.newDfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.PropertyLoader;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.dodonpa.FirmwareKit;
import com.cydezo.dodonpa.frs.FrsManager;

import java.beans.PropertyChangeEvent;
import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * The second upgrade panel's manager: an EFLASH request gets a runner, and a runner's error still
 * ends with DONE, which unlocks the panel.
 */
public class NewDfuManagerTest {
    private final FirmwareKit kit_ = new FirmwareKit(Event.EventType.PROPERTY_CHANGE_ROUTABLE);

    @After
    public void close() {
        kit_.close();
    }

    @Test
    public void eflashUpgradeOfACorruptImageReportsTheErrorThenDone() throws Exception {
        kit_.ticks();
        DfuManager manager = kit_.add(new DfuManager());
        kit_.add(new FrsManager());
        kit_.device("productId=0xc080", 0);
        kit_.property("__active__", "true", 3000);
        // The identification is built by hand with only a part number and a serial number, and the
        // request's property keys come from its getIdentifier().
        DeviceIdentification id = new DeviceIdentification();
        id.setSoftwarePartNumber(10001438);
        id.setDeviceSerialNumber("40001");
        byte[] image = FirmwareKit.image(FirmwareKit.IM, 16, 10001438, 2, 9, 309);
        // Flipping the lowest bit of the last byte corrupts the image, so the upgrade must fail
        // with a CRC error.
        image[image.length - 1] ^= 0x01;
        String file = FirmwareKit.file(image);
        PropertyLoader props = new PropertyLoader(NewDfuManagerTest.class);
        props.setProperty(DfuRequest.P_SEARCH, new File(file).getParent() + File.separator);
        props.setProperty(id.getIdentifier() + "." + DfuRequest.D_FILE, new File(file).getName());
        props.setProperty(id.getIdentifier() + "." + DfuRequest.D_TYPE, "EFLASH");
        // The request is delivered straight to propertyChange, with a new DfuManagerUi as the
        // event source, rather than through the kit.
        manager.propertyChange(new PropertyChangeEvent(new DfuManagerUi(), "UPGRADE", null, new DfuRequest(id, props)));
        kit_.property("ERROR", "Image CRC error", 20000);
        // DONE must follow within 3 s of the error, and its value must be the string null.
        kit_.property("DONE", "null", 3000);
    }
}
