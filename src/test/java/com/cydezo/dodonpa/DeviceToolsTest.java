/*
 * Exercises three device tools on the simulated handheld: the battery checker, the mouse-button
 * mapping and the product ID display. The battery and ID tests subscribe the tool and a device
 * supplier for product 0xc080 on a FirmwareKit, wait for __active__ = true and then trigger the
 * tool through a property. The button test runs a full driver instead and routes its settings by
 * target name. The kit's channel is closed after each test.
 */
package com.cydezo.dodonpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.Driver;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.ButtonEvent;
import com.cydezo.cyclone.events.MouseScrollWheelEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.PacketSelect;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.RequestType;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.jfreespaceAccess.EventRecorder;

import org.junit.After;
import org.junit.Test;

/**
 * Battery check, mouse buttons and the device ID list on a channel with the simulated device.
 */
public class DeviceToolsTest {
    /**
     * Records only routable properties, mouse button events and scroll wheel events; the property
     * waits skip everything else.
     */
    private final FirmwareKit kit_ = new FirmwareKit(Event.EventType.PROPERTY_CHANGE_ROUTABLE,
            Event.EventType.MOUSE_BUTTON, Event.EventType.MOUSE_SCROLL_WHEEL);

    @After
    public void close() {
        kit_.close();
    }

    @Test
    public void batteryCheckShowsTheLevelThenTimesOutWithoutDevice() throws Exception {
        // The tick supplier is added first, because the battery check's timeout relies on it.
        kit_.ticks();
        BatteryLevelProcessor battery = kit_.add(new BatteryLevelProcessor());
        Object device = kit_.device("productId=0xc080", 0);
        kit_.property("__active__", "true", 3000);
        kit_.set(battery, "Check Battery Level", "true");
        // Waits up to 3 s for a Battery Level value that starts with 8; the full value must be 87.
        assertEquals("87", kit_.property("Battery Level", "8", 3000));
        kit_.property("Error Code:", "NONE", 3000);

        // With the device supplier gone, the next check gets no answer and must end with Error
        // Code TIMEOUT within 5 s.
        kit_.channel().unsubscribeObject(device);
        kit_.set(battery, "Check Battery Level", "true");
        kit_.property("Error Code:", "TIMEOUT", 5000);
    }

    @Test
    public void buttonsAndWheelOfTheChosenSourceBecomeEvents() throws Exception {
        EventChannelManager mgr = new Driver().exec(new String[] {"driver.config.prompt=false", "driver.config.name=Firmware"});
        try {
            EventRecorder rec = new EventRecorder(Event.EventType.CONNECTION_STATUS, Event.EventType.MOUSE_BUTTON,
                    Event.EventType.MOUSE_SCROLL_WHEEL);
            mgr.getEventChannel().subscribeObject(rec);
            rec.connected();
            // BodyFrame is the value before the bar, which matches the packet format requested
            // below.
            mgr.route(new PropertyChangeRoutable(this, "Source", null, "BodyFrame|SDA,UserFrame,BodyFrame,", "Mouse Buttons"));
            mgr.route(new PropertyChangeRoutable(this, "__enable__", null, "true", "Mouse Buttons"));
            DataModeControlV2RequestEvent bodyFrame = new DataModeControlV2RequestEvent();
            bodyFrame.setPacketType(RequestType.SET);
            bodyFrame.setPacketSelect(PacketSelect.BODY_FRAME);
            // Only the packet type and packet select are set; the mode fields keep their defaults.
            mgr.route(new PropertyChangeRoutable(this, "Send Request", null, bodyFrame, "Data Mode Control V2"));
            // the simulated handheld holds the middle button half of each second and turns the wheel once
            assertEquals(1, ((MouseScrollWheelEvent) rec.next(Event.EventType.MOUSE_SCROLL_WHEEL)).getAmount());
            ButtonEvent pressed = rec.next(Event.EventType.MOUSE_BUTTON);
            // A press of button 2 must come first, and the next button event must be its release.
            assertEquals(2, pressed.getButton());
            assertTrue(pressed.getStatus());
            assertFalse(((ButtonEvent) rec.next(Event.EventType.MOUSE_BUTTON)).getStatus());
        } finally {
            // Restores the default data mode in finally, and the 200 ms sleep lets the request go
            // out before the driver closes.
            EventRecorder.sender(mgr.getEventChannel()).send(DataModeRequestEvent.DEFAULT);
            Thread.sleep(200);
            mgr.close(false);
        }
    }

    @Test
    public void deviceIdListShowsDongleAndHandheld() throws Exception {
        ProductIdDisplayer ids = kit_.add(new ProductIdDisplayer());
        kit_.device("productId=0xc080", 0);
        kit_.property("__active__", "true", 3000);
        kit_.set(ids, "Update", "true");
        // The dongle's entry [0] arrives first. The second wait needs a list that extends the
        // first one with [1], and that entry must hold part number 10001438 and class LOOP.
        String list = kit_.property("Active device list", "[0]software.partnumber:\t\t10001433", 3000);
        list = kit_.property("Active device list", list + "[1]", 3000);
        assertTrue(list, list.contains("[1]software.partnumber:\t\t10001438") && list.contains("[1]device.class:\t\tLOOP"));
        kit_.set(ids, "Clear", "true");
        // After Clear, the list is reported as a value that starts with a space.
        kit_.property("Active device list", " ", 3000);
    }
}
