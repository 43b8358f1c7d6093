/*
 * Tests the device supplier, the discovery supplier and the channel coordinator against the
 * simulated devices of SimWorld. Most tests build an EventChannel, subscribe EventRecorder
 * consumers for the event types they check, add a supplier through EventRecorder.supplier and push
 * requests through an EventRecorder sender. The recorder's waits block until a matching event
 * arrives and drop events of other types, so the order of the waits must follow the order in which
 * the events are sent. The coordinator test instead runs a whole Driver configuration and closes
 * its manager in a finally block.
 */
package com.cydezo.fsp.jfreespaceAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.Driver;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.events.ConnectionStatusEvent;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.jfreespace.sim.SimWorld;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Device access through the device supplier, its discovery supplier and the channel coordinator,
 * with the simulated devices of the device library stand-in.
 */
public class DeviceAccessTest {

	@Test
	public void productIdRequestIsAnsweredByDongleAndHandheld() throws Exception {
		EventChannel channel = new EventChannel();
		// Both types share one queue, and next(type) drops events of the other type while it
		// waits, so each wait below must expect an event sent after the previous one.
		EventRecorder rec = new EventRecorder(Event.EventType.HID_DEVICE_IDENTIFICATION, Event.EventType.CONNECTION_STATUS);
		channel.subscribeObject(rec);
		// The filter lets only SimDevice-1 through.
		EventRecorder.supplier(channel, "handle=SimDevice-1");
		// Blocks until a connected status arrives, skipping the disconnected ones of the start, so
		// the request below goes to an open device.
		rec.connected();

		EventRecorder.sender(channel).send(new ProductIdRequestEvent());
		// The dongle's answer is expected before the handheld's, because the two waits come in
		// that order.
		DeviceIdentification dongle = ((HidDeviceIdentificationEvent)rec.next(Event.EventType.HID_DEVICE_IDENTIFICATION)).getDeviceId();
		DeviceIdentification handheld = ((HidDeviceIdentificationEvent)rec.next(Event.EventType.HID_DEVICE_IDENTIFICATION)).getDeviceId();
		assertEquals(DeviceIdentification.SW_PART_NUM_FSRK_GEN4_DONGLE, dongle.getSoftwarePartNumber());
		assertEquals(DeviceIdentification.SW_PART_NUM_FSRK_GEN4_HANDHELD, handheld.getSoftwarePartNumber());
		assertTrue(handheld.isLoop());
		assertEquals("40001", handheld.getDeviceSerialNumber());
		assertEquals(0xc080, handheld.getUsbProductId());

		// A second tick makes the supplier report its connection state again.
		EventRecorder.sender(channel).send(new SystemTickEvent(SystemTickEvent.StatusType.TICK_SECOND, "", 0));
		assertTrue(((ConnectionStatusEvent)rec.next(Event.EventType.CONNECTION_STATUS)).isDeviceConnected());
		channel.finalizeChannel();
	}

	@Test
	public void deviceLeavingAndComingBackDrivesConnectionStatus() throws Exception {
		EventChannel channel = new EventChannel();
		EventRecorder rec = new EventRecorder(Event.EventType.CONNECTION_STATUS);
		EventRecorder detected = new EventRecorder(Event.EventType.PROPERTY_CHANGE_ROUTABLE);
		channel.subscribeObject(rec);
		channel.subscribeObject(detected);
		// The discovery supplier routes the number of detected devices, which is 2 at the start.
		channel.subscribeObject(new JFreespaceDiscoverySupplier());
		assertEquals("2", detected.property("detected"));
		EventRecorder.supplier(channel, "handle=SimDevice-1");
		rec.connected();

		// The first simulated device leaves and returns: the test expects disconnected with count
		// 1, then connected with count 2, in that order.
		SimWorld.getDevices().get(0).reenumerate(null, 300);
		assertFalse(((ConnectionStatusEvent)rec.next(Event.EventType.CONNECTION_STATUS)).isDeviceConnected());
		assertEquals("1", detected.property("detected"));
		assertTrue(((ConnectionStatusEvent)rec.next(Event.EventType.CONNECTION_STATUS)).isDeviceConnected());
		assertEquals("2", detected.property("detected"));
		channel.finalizeChannel();
	}

	@Test
	public void filterSelectsTheDevicesOffered() throws Exception {
		EventChannel channel = new EventChannel();
		EventRecorder rec = new EventRecorder(Event.EventType.PROPERTY_CHANGE_ROUTABLE);
		channel.subscribeObject(rec);
		JFreespaceDeviceSupplier supplier = EventRecorder.supplier(channel, "productId=0xc081");
		// The routed text is the selected handle, then '|', then each offered handle followed by a
		// comma; productId=0xc081 offers only SimDevice-2.
		assertEquals("SimDevice-2|SimDevice-2,", rec.property("downstreamDevice"));

		// The wildcard offers both devices, and SimDevice-2 stays selected.
		supplier.propertyChange(new PropertyChangeEvent(this, "filter", null, "handle=SimDevice-*"));
		assertEquals("SimDevice-2|SimDevice-1,SimDevice-2,", rec.property("downstreamDevice"));
		// A device must match both terms, so only SimDevice-1 remains.
		supplier.propertyChange(new PropertyChangeEvent(this, "filter", null, "handle=SimDevice-* hidVersion=FSP2xx"));
		assertEquals("SimDevice-1|SimDevice-1,", rec.property("downstreamDevice"));
		// An unknown key matches no device and leaves the selection empty.
		supplier.propertyChange(new PropertyChangeEvent(this, "filter", null, "colour=red"));
		assertEquals("|,", rec.property("downstreamDevice"));
		channel.finalizeChannel();
	}

	/** The field after the label of that text. */
	private static JTextField field(Container c, String label) {
		Component[] all = c.getComponents();
		for (int i = 0; i < all.length; i++) {
			// The field is taken as the component directly after the label in the same container.
			if (all[i] instanceof JLabel && label.equals(((JLabel)all[i]).getText())) {
				return (JTextField)all[i + 1];
			}
			// Nested containers are searched depth first, and the first match wins.
			JTextField f = (all[i] instanceof Container) ? field((Container)all[i], label) : null;
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void coordinatorGivesEachDeviceAChannel() throws Exception {
		// Loads the configuration "Device Access" without asking the user.
		EventChannelManager mgr = new Driver().exec(new String[] {
				"driver.config.prompt=false", "driver.config.name=Device Access" });
		try {
			EventRecorder rec = new EventRecorder(Event.EventType.PROPERTY_CHANGE_ROUTABLE, Event.EventType.BRIDGE_EVENT_UPSTREAM);
			mgr.getEventChannel().subscribeObject(rec);
			// the first childCount is the configured default, then the coordinator's count
			while (!rec.property("childCount").equals("2")) {
				// wait for the count of the attached devices
			}
			// Opens the "Device Channels" child windows so that childGroups can find their trees.
			mgr.route(new PropertyChangeRoutable(this, "showChild", null, "true", "Device Channels"));

			DataModeRequestEvent bodyFrame = new DataModeRequestEvent();
			bodyFrame.setBodyFrame(true);
			EventRecorder.sender(mgr.getEventChannel()).send(bodyFrame);
			// Waits until the request has been bridged upstream before reading the child monitors.
			rec.next(Event.EventType.BRIDGE_EVENT_UPSTREAM);

			// a child's monitor counts the parent's ticks, 12 a second
			JTextField ticks = field(EventRecorder.childGroups("Event Monitor").get(0).getControlPanel(), "SYSTEM_TICK");
			// Polls for up to 10 s until the tick count leaves "0".
			for (int i = 0; i < 100 && ticks.getText().equals("0"); i++) {
				Thread.sleep(100);
			}
			Thread.sleep(1100);
			int perSecond = Integer.parseInt(ticks.getText());
			// The range 8–14 leaves room for timing around the expected 12 ticks.
			assertTrue("child ticks per second: " + perSecond, perSecond >= 8 && perSecond <= 14);
		} finally {
			// Sends the default data mode before closing, so the simulated devices leave this test
			// in that mode.
			EventRecorder.sender(mgr.getEventChannel()).send(DataModeRequestEvent.DEFAULT);
			Thread.sleep(200);
			mgr.close(false);
		}
	}
}
