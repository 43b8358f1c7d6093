/*
 * Drives the device controls against the first simulated device and checks what they report
 * through routed properties and through the reports the device then sends. Each test gets a fresh
 * channel, a recorder for routable properties and connection status, and a device supplier
 * filtered to one handle, and it waits for the connection before sending anything. Teardown sends
 * the default data mode request, waits 100 ms and finalizes the channel. Most tests subscribe one
 * control and feed it property changes the way a router would, then read rec_.property values or
 * wait on recorders for one report type.
 */
package com.cydezo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.Driver;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericIn.DataModeControlV2ResponseEvent;
import com.cydezo.fsp.hid.genericIn.FactCalDongleStatusEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.OperatingModeRequested;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.PacketSelect;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.RequestType;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.hidRoot.BodyFrameMotionReportEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;
import com.cydezo.fsp.jfreespaceAccess.EventRecorder;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDataModeControlV2Response;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDataModeControlV2Request;

import java.beans.PropertyChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The data mode, sensor period and adapter controls on an event channel with the device supplier
 * and the first simulated device.
 */
public class DeviceControlsTest {

	/**
	 * A new channel is made for each test and finalized in restoreMouseMode.
	 */
	private EventChannel channel_;
	private EventRecorder rec_;

	@Before
	public void openDevice() throws Exception {
		channel_ = new EventChannel();
		// The shared recorder is subscribed before the supplier is created, so it is already
		// listening when the connection is reported.
		rec_ = new EventRecorder(Event.EventType.PROPERTY_CHANGE_ROUTABLE, Event.EventType.CONNECTION_STATUS);
		channel_.subscribeObject(rec_);
		EventRecorder.supplier(channel_, "handle=SimDevice-1");
		rec_.connected();
	}

	@After
	public void restoreMouseMode() throws Exception {
		// The device is put back into its default data mode, and the sleep gives that request time
		// to go out before the channel is finalized.
		EventRecorder.sender(channel_).send(DataModeRequestEvent.DEFAULT);
		Thread.sleep(100);
		channel_.finalizeChannel();
	}

	/**
	 * Delivers one property change straight to the control, with the control as source and a null
	 * old value. A target that is not a PropertyChangeListener throws ClassCastException.
	 */
	private static void set(Object target, String name, String value) {
		((java.beans.PropertyChangeListener)target).propertyChange(new PropertyChangeEvent(target, name, null, value));
	}

	/**
	 * Makes a separate recorder for one report type, subscribed at this point, so it collects only
	 * events of that type that arrive from now on.
	 */
	private EventRecorder record(Event.EventType type) {
		EventRecorder rec = new EventRecorder(type);
		channel_.subscribeObject(rec);
		return rec;
	}

	/**
	 * Builds a V2 request from four fields: the request type and value for the operating mode,
	 * then the request type and value for the packet format.
	 */
	private static DataModeControlV2RequestEvent v2(RequestType modeType, OperatingModeRequested mode,
			RequestType packetType, PacketSelect packet) {
		DataModeControlV2RequestEvent req = new DataModeControlV2RequestEvent();
		req.setModeType(modeType);
		req.setOperatingMode(mode);
		req.setPacketType(packetType);
		req.setPacketSelect(packet);
		return req;
	}

	@Test
	public void dataModeV2SelectsTheStreamAndReportsTheModes() throws Exception {
		DataModeControlV2 control = new DataModeControlV2();
		channel_.subscribeObject(control);
		EventRecorder frames = record(Event.EventType.USER_FRAME_POSITION_REPORT);
		// A SET/SET request asks for FM mode with user-frame packets. The control must report the
		// actual mode and packet format as routed properties, and the stream must switch to
		// user-frame position reports.
		control.propertyChange(new PropertyChangeEvent(this, "Send Request", null,
				v2(RequestType.SET, OperatingModeRequested.FM, RequestType.SET, PacketSelect.USER_FRAME)));
		assertEquals(DataModeControlV2ResponseEvent.OperatingModeActual.FM.toString(), rec_.property("Actual Mode"));
		assertEquals(PacketSelect.USER_FRAME.toString(), rec_.property("Packet Format"));
		UserFramePositionReportEvent first = frames.next(Event.EventType.USER_FRAME_POSITION_REPORT);
		UserFramePositionReportEvent second = frames.next(Event.EventType.USER_FRAME_POSITION_REPORT);
		// Two reports in a row must carry increasing sequence numbers.
		assertTrue(second.getSequenceNumber() > first.getSequenceNumber());
		// Sums the squares of the raw angular offset values. The length must be 1000 within 3; for
		// example, values 600 and 800 with the rest zero give exactly 1000.
		double norm = 0;
		for (int q : second.getAngularOffsetRaw()) {
			norm += q * q;
		}
		assertEquals(1000, Math.sqrt(norm), 3);

		// a status-only request reports the mode without changing it
		control.propertyChange(new PropertyChangeEvent(this, "Send Request", null,
				v2(RequestType.REQUEST, OperatingModeRequested.SL, RequestType.REQUEST, PacketSelect.NONE)));
		// With REQUEST types, the SL mode and NONE packet fields are not applied: the requested
		// mode stays FM and the packet format stays user frame.
		assertEquals(OperatingModeRequested.FM.toString(), rec_.property("Requested Mode"));
		assertEquals(PacketSelect.USER_FRAME.toString(), rec_.property("Packet Format"));
	}

	@Test
	public void statusReadLeavesTheStreamAsItIs() throws Exception {
		// Runs through a full driver with the Device Access configuration and routes requests by
		// target name instead of calling a control directly.
		EventChannelManager mgr = new Driver().exec(new String[] {
				"driver.config.prompt=false", "driver.config.name=Device Access" });
		try {
			EventRecorder rec = new EventRecorder(Event.EventType.CONNECTION_STATUS,
					Event.EventType.BODY_FRAME_MOTION_REPORT, Event.EventType.GENERIC_IN_DATA_MODE_RESPONSE);
			mgr.getEventChannel().subscribeObject(rec);
			rec.connected();
			mgr.route(new PropertyChangeRoutable(this, "Send Request", null,
					v2(RequestType.SET, OperatingModeRequested.FM, RequestType.SET, PacketSelect.BODY_FRAME), "Data Mode Control V2"));
			// Body-frame reports must be flowing before the status read is routed.
			rec.next(Event.EventType.BODY_FRAME_MOTION_REPORT);
			mgr.route(new PropertyChangeRoutable(this, "Read Current Settings", null, "true", "Data Mode"));
			rec.next(Event.EventType.GENERIC_IN_DATA_MODE_RESPONSE);
			Thread.sleep(100);
			// After the data mode response and a short pause, the recorder is cleared, so the last
			// wait looks for a body-frame report that arrives after the read.
			rec.clear();
			rec.next(Event.EventType.BODY_FRAME_MOTION_REPORT);
		} finally {
			// The driver is closed in finally, so it shuts down even when a wait fails.
			mgr.close(false);
		}
	}

	@Test
	public void v2ModeBitsOfRequestAndResponse() {
		DataModeControlV2RequestEvent req = v2(RequestType.REQUEST, OperatingModeRequested.NM, RequestType.REQUEST, PacketSelect.SDA);
		// Checks the encoding with no device. The request's mode-and-status value must equal the
		// given bit combination, and the hand-set response value and packet select must read back
		// as NM requested, SLEEP actual and SDA.
		assertEquals(0x10 | 5 << 1 | 0x01,
				((FreespaceMsgOutDataModeControlV2Request)req.getHidOutMsg(null)).getModeAndStatus());

		FreespaceMsgInDataModeControlV2Response msg = new FreespaceMsgInDataModeControlV2Response();
		msg.setModeAndStatus(0x6A);
		msg.setPacketSelect(6);
		DataModeControlV2ResponseEvent rsp = new DataModeControlV2ResponseEvent(msg);
		assertEquals(OperatingModeRequested.NM, rsp.getOperatingModeRequested());
		assertEquals(DataModeControlV2ResponseEvent.OperatingModeActual.SLEEP, rsp.getOperatingModeActual());
		assertEquals(PacketSelect.SDA, rsp.getPacketSelect());
	}

	@Test
	public void sensorPeriodIsSetClearedAndReadBack() throws Exception {
		SensorPeriodControl control = new SensorPeriodControl();
		channel_.subscribeObject(control);
		set(control, "Accelerometer:", "12000");
		set(control, SensorPeriodControlPanel.PROPERTY_SET_BUTTON, "true");
		// waitStatus returns only once the status equals the expected text.
		assertEquals("Status: Set periods done", waitStatus("Status: Set periods done"));
		set(control, "Accelerometer:", "");
		set(control, SensorPeriodControlPanel.PROPERTY_GET_BUTTON, "true");
		// The field is emptied before the get, so 12000 can reappear only through the read-back.
		assertEquals("12000", rec_.property("Accelerometer:"));
	}

	/**
	 * Loops with no bound of its own until the status property read from rec_ equals expected. A
	 * null status throws NullPointerException at equals.
	 */
	private String waitStatus(String expected) throws InterruptedException {
		String status;
		do {
			status = rec_.property(SensorPeriodControlPanel.PROPERTY_STATUS);
		} while (!status.equals(expected));
		return status;
	}

	@Test
	public void legacyDataModeIsUpdatedAndReadBack() throws Exception {
		ModeControlManager writer = new ModeControlManager();
		channel_.subscribeObject(writer);
		EventRecorder frames = record(Event.EventType.BODY_FRAME_MOTION_REPORT);
		set(writer, "X-Y Pointer Motion", "false");
		set(writer, "Body Frame (BF) Motion", "true");
		set(writer, "Update Mode", "true");
		assertEquals("true", rec_.property("Body Frame (BF) Motion"));
		assertEquals("Success!", waitStatus("Success!"));
		BodyFrameMotionReportEvent report = frames.next(Event.EventType.BODY_FRAME_MOTION_REPORT);
		// The linear acceleration must have norm 1.0 within 0.01, and the first raw pointer value
		// must stay within -127..127.
		assertEquals(1.0, report.getLinearAcceleration().getNorm(), 0.01);
		assertTrue(Math.abs(report.getPointerDataRaw()[0]) <= 127);

		// The writer is removed and a fresh ModeControlManager does the reading, so the reported
		// values come from its read and not from the writer's own settings.
		channel_.unsubscribeObject(writer);
		ModeControlManager reader = new ModeControlManager();
		channel_.subscribeObject(reader);
		rec_.clear();
		set(reader, "Read Current Settings", "true");
		assertEquals("false", rec_.property("X-Y Pointer Motion"));
		assertEquals("true", rec_.property("Body Frame (BF) Motion"));
		assertEquals("Success!", waitStatus("Success!"));
	}

	@Test
	public void adapterControlsReachTheAdapterAndTheDataMode() throws Exception {
		FsrkAdapterManager adapter = new FsrkAdapterManager();
		channel_.subscribeObject(adapter);
		EventRecorder status = record(Event.EventType.FACT_TEST_DONGLE_STATUS);
		EventRecorder sda = record(Event.EventType.SENSOR);
		set(adapter, "Power", "true");
		set(adapter, "Presence", "true");
		set(adapter, "Update Adapter Controls", "true");
		assertEquals(FactCalDongleStatusEvent.Status.CONNNECTED,
				((FactCalDongleStatusEvent)status.next(Event.EventType.FACT_TEST_DONGLE_STATUS)).getStatus());

		set(adapter, "SDA", "true");
		set(adapter, "Update Data Mode", "true");
		assertEquals("true", rec_.property("SDA"));
		sda.next(Event.EventType.SENSOR);
	}

	@Test
	public void enforcerResendsItsModeWhenAnotherRequestDiffers() throws Exception {
		// The enforcer is set to user-frame mode. The default request sent next differs from that
		// mode, so the enforcer must resend its own, and user-frame reports must appear after the
		// 300 ms pause.
		DataModeControlEnforcer enforcer = new DataModeControlEnforcer();
		channel_.subscribeObject(enforcer);
		set(enforcer, DataModeControlEnforcer.DEVICE_MODE_PROPERTY, "UserFrame");
		EventRecorder.sender(channel_).send(DataModeRequestEvent.DEFAULT);
		Thread.sleep(300);
		record(Event.EventType.USER_FRAME_POSITION_REPORT).next(Event.EventType.USER_FRAME_POSITION_REPORT);
		// Unsubscribed before teardown, so the default-mode request sent in restoreMouseMode does
		// not make it resend user-frame mode.
		channel_.unsubscribeObject(enforcer);
	}
}
