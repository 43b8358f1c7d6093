package com.cydezo.dodonpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.ButtonEvent;
import com.cydezo.cyclone.events.MouseScrollWheelEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;

import org.junit.After;
import org.junit.Test;

/**
 * Battery check, mouse buttons and the device ID list on a channel with the simulated device.
 */
public class DeviceToolsTest {
    private final FirmwareKit kit_ = new FirmwareKit(Event.EventType.PROPERTY_CHANGE_ROUTABLE,
            Event.EventType.MOUSE_BUTTON, Event.EventType.MOUSE_SCROLL_WHEEL);

    @After
    public void close() {
        kit_.close();
    }

    @Test
    public void batteryCheckShowsTheLevelThenTimesOutWithoutDevice() throws Exception {
        kit_.ticks();
        BatteryLevelProcessor battery = kit_.add(new BatteryLevelProcessor());
        Object device = kit_.device("productId=0xc080", 0);
        kit_.property("__active__", "true", 3000);
        kit_.set(battery, "Check Battery Level", "true");
        assertEquals("87", kit_.property("Battery Level", "8", 3000));
        kit_.property("Error Code:", "NONE", 3000);

        kit_.channel().unsubscribeObject(device);
        kit_.set(battery, "Check Battery Level", "true");
        kit_.property("Error Code:", "TIMEOUT", 5000);
    }

    @Test
    public void buttonsAndWheelOfTheChosenSourceBecomeEvents() throws Exception {
        MouseButtonProcessor mouse = kit_.add(new MouseButtonProcessor());
        kit_.set(mouse, "Source", "UserFrame|SDA,UserFrame,BodyFrame,");
        kit_.send(new UserFramePositionReportEvent(1, new int[3], new int[4], new int[2], 2, 0x02));
        assertEquals(2, ((MouseScrollWheelEvent) kit_.next(Event.EventType.MOUSE_SCROLL_WHEEL, 2000)).getAmount());
        ButtonEvent pressed = kit_.next(Event.EventType.MOUSE_BUTTON, 2000);
        assertEquals(3, pressed.getButton());
        assertTrue(pressed.getStatus());
        kit_.send(new UserFramePositionReportEvent(2, new int[3], new int[4], new int[2], 0, 0x00));
        assertEquals(false, ((ButtonEvent) kit_.next(Event.EventType.MOUSE_BUTTON, 2000)).getStatus());
    }

    @Test
    public void deviceIdListShowsDongleAndHandheld() throws Exception {
        ProductIdDisplayer ids = kit_.add(new ProductIdDisplayer());
        kit_.device("productId=0xc080", 0);
        kit_.property("__active__", "true", 3000);
        kit_.set(ids, "Update", "true");
        String list = kit_.property("Active device list", "[0]software.partnumber:\t\t10001433", 3000);
        list = kit_.property("Active device list", list + "[1]", 3000);
        assertTrue(list, list.contains("[1]software.partnumber:\t\t10001438") && list.contains("[1]device.class:\t\tLOOP"));
        kit_.set(ids, "Clear", "true");
        kit_.property("Active device list", " ", 3000);
    }
}
