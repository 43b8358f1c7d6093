/*
 * Drives a device for a pointing test and republishes what it reports as property changes on the
 * event channel. On link it pushes setup requests to the consumer: the default data mode, then FM
 * operating mode with mouse packets, then a product-ID request. Unlink pushes the same mode
 * requests again. In between, push turns user frame reports and pointer alignment data into
 * "userFramePositionString" changes, and device identification into a series of "extraProperty"
 * key/value pairs. Everything goes out through consumer_, so nothing is sent before link or after
 * unlink.
 */
package com.cydezo.motionStudio.fittsLaw;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.OperatingModeRequested;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.PacketSelect;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.RequestType;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;

import java.beans.PropertyChangeEvent;

public class FittsLawProcessor implements PushProcessor {
	private static final EventType[] EVENTS_DESIRED = 
			{EventType.USER_FRAME_POSITION_REPORT, EventType.POINTER_ALIGNMENT_DATA, EventType.HID_DEVICE_IDENTIFICATION};
	private static final EventType[] EVENTS_SUPPLIED = 
			{EventType.GENERIC_OUT_DATA_MODE_REQUEST};
	
	
	/**
	 * Set by an alignment packet and cleared by the next frame report, which is suppressed. For
	 * ALIGN, FRAME, FRAME the output is the alignment string, nothing, then the second frame
	 * string.
	 */
	private boolean receivedPointerAlignmentData_ = false;
	private PushConsumer consumer_ = null;


	@Override
	public EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

	@Override
	public void push(Event event) {
		switch (event.getType()) {
			case USER_FRAME_POSITION_REPORT:
				// Don't pass through user frame reports if pointer alignment data is coming (flag will stay around for the next packet as well!)
				if (!receivedPointerAlignmentData_) {
					UserFramePositionReportEvent userFrame = (UserFramePositionReportEvent)event;
					sendPropertyChange("userFramePositionString", userFrame.toString());
				}
				// Cleared after every frame report, so one alignment packet suppresses at most one
				// report.
				receivedPointerAlignmentData_ = false;
				break;
			case POINTER_ALIGNMENT_DATA:
				sendPropertyChange("userFramePositionString", event.toString());
				receivedPointerAlignmentData_ = true;
				break;
			case HID_DEVICE_IDENTIFICATION:
			    HidDeviceIdentificationEvent hie = (HidDeviceIdentificationEvent)event;
			    DeviceIdentification newDevice = hie.getDeviceId();
			    // LOOP devices publish plain keys and every other class gets a "dongle." prefix,
			    // so the two identities stay separate properties. Each value is sent as a
			    // two-element array of key and text value.
			    if (newDevice.getDeviceClass() == DeviceIdentification.DEVICE_CLASS.LOOP) { 
			        sendPropertyChange("extraProperty", new String[] {"software.partnumber", String.valueOf(newDevice.getSoftwarePartNumber())});
			        sendPropertyChange("extraProperty", new String[] {"software.buildnumber", String.valueOf(newDevice.getSoftwareBuildNumber())});
			        sendPropertyChange("extraProperty", new String[] {"software.version", String.valueOf(newDevice.getSoftwareVersion())});
			        sendPropertyChange("extraProperty", new String[] {"hardware.platformid", String.valueOf(newDevice.getHardwarePlatformId())});
			        sendPropertyChange("extraProperty", new String[] {"hardware.revision", String.valueOf(newDevice.getHardwareRevision())});
			        sendPropertyChange("extraProperty", new String[] {"device.serialnumber", String.valueOf(newDevice.getDeviceSerialNumber())});
			        sendPropertyChange("extraProperty", new String[] {"device.class", newDevice.getDeviceClass().toString()});
			    } else {
                    sendPropertyChange("extraProperty", new String[] {"dongle.software.partnumber", String.valueOf(newDevice.getSoftwarePartNumber())});
                    sendPropertyChange("extraProperty", new String[] {"dongle.software.buildnumber", String.valueOf(newDevice.getSoftwareBuildNumber())});
                    sendPropertyChange("extraProperty", new String[] {"dongle.software.version", String.valueOf(newDevice.getSoftwareVersion())});
                    sendPropertyChange("extraProperty", new String[] {"dongle.hardware.platformid", String.valueOf(newDevice.getHardwarePlatformId())});
                    sendPropertyChange("extraProperty", new String[] {"dongle.hardware.revision", String.valueOf(newDevice.getHardwareRevision())});
                    sendPropertyChange("extraProperty", new String[] {"dongle.device.serialnumber", String.valueOf(newDevice.getDeviceSerialNumber())});
                    sendPropertyChange("extraProperty", new String[] {"dongle.device.class", newDevice.getDeviceClass().toString()});			    
			    }
			    break;
			default:
				// Skip unknown events
				break;
		}
	}

	@Override
	public void link(PushConsumer consumer) {
		// Stored before the null check, so link(null) clears the consumer and sends nothing.
		consumer_ = consumer;
		if (consumer_ == null) {
			return;
		}

		// Restore the default data mode
		DataModeRequestEvent mode = DataModeRequestEvent.DEFAULT;
		consumer_.push(mode);
		
		// Pushed after the default mode request, so this V2 request sets FM operating mode and
		// mouse packets on top of the default mode.
		DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
		mce2.setModeType(RequestType.SET);
		mce2.setOperatingMode(OperatingModeRequested.FM);
		mce2.setPacketType(RequestType.SET);		
		mce2.setPacketSelect(PacketSelect.MOUSE);
		consumer_.push(mce2);
		
		// request device identification
		consumer_.push(new ProductIdRequestEvent());
	}

	@Override
	public void unlink() {
		if (consumer_ != null) {
			// Restore the default data mode
			consumer_.push(DataModeRequestEvent.DEFAULT);
			DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
			mce2.setModeType(RequestType.SET);
			mce2.setOperatingMode(OperatingModeRequested.FM);
			mce2.setPacketType(RequestType.SET);		
			mce2.setPacketSelect(PacketSelect.MOUSE);
			consumer_.push(mce2);
			
		}
		// Cleared only after the restore requests, which still need the old consumer; from here on
		// sendPropertyChange drops every value.
		consumer_ = null;
	}

	/**
	 * Incoming property changes are ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	public EventType[] getEventsSupplied() {
		return EVENTS_SUPPLIED;
	}
	
	/**
	 * Wraps the value in a routable with this as source and a null old value.
	 */
	public void sendPropertyChange(String name, Object value) {
		if (consumer_ != null) {
			consumer_.push(new PropertyChangeRoutable(this, name, null, value));
		}
	}
}
