/*
 * Bridges the motion event channel and a ControlPanel through property change events. The panel
 * arrives as the "panel" property. MotionEngine output events are forwarded to it under
 * EVENT_PROPERTY, and device selection, link and unlink send it "Clear". Property changes for
 * format flags, wake, and cursor update fields and, unless mouse mode is requested, push a
 * DataModeControlV2 request built from them. Unlink returns the device to FM mode with mouse
 * packets.
 */
package com.cydezo.motionStudio.motionChart;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.OperatingModeRequested;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.PacketSelect;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.RequestType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Entry processor for real-time Motion Engine output data
 */
public class RealtimeMotionConsumer implements PushProcessor, PropertyChangeListener {
	// Communication with the console is established with PropertyChange events
	public static final String TARGET_OBJECT = "TARGET_OBJECT";
	/**
	 * Property name under which each MOTIONENGINE_OUTPUT event is handed to the panel as the new
	 * value.
	 */
	public static final String EVENT_PROPERTY = "EVENT_PROPERTY";


	private static final EventType[] EVENTS_DESIRED = 
			{EventType.BODY_FRAME_MOTION_REPORT, EventType.USER_FRAME_POSITION_REPORT, 
    EventType.BODY_USER_FRAME_MOTION_REPORT, EventType.MOTIONENGINE_OUTPUT,
	EventType.DEVICE_SELECTION, EventType.SYSTEM_TICK
	};
	
	private static final EventType[] EVENTS_SUPPLIED = 
			{EventType.PROPERTY_CHANGE_ROUTABLE, EventType.GENERIC_OUT_DATA_MODE_REQUEST, EventType.GENERIC_OUT_DATA_MODE_CONTROL_REQUEST_V2};
	
	private PushConsumer consumer_ = null;
	private ControlPanel target_ = null;
	
	// Flags are set through property changes
	private boolean formatFlags_[] = new boolean[] {false, false, false, false, false, false, false};
	/**
	 * Stored by FORMAT_SELECT without sending anything; it reaches the device with the next
	 * request updateDeviceState builds.
	 */
	private int formatSelect_ = 0;
	/**
	 * Starts true, so no ME-output request is sent until MOUSE_REQUEST false arrives while linked.
	 */
	private boolean mouseRequest_ = true;
	private boolean wakeOnMotion_ = false;
	private boolean cursor_ = false;
	

	@Override
	public EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

	@Override
	public void push(Event event) {
	    switch (event.getType()) {
	    case MOTIONENGINE_OUTPUT: {
	    	sendPropertyChange(EVENT_PROPERTY, event);
	    	break;
	    }
	    
	    // Re-sends the current mode request and wipes the panel's drawing.
	    case DEVICE_SELECTION:
	    	updateDeviceState();
	    	sendPropertyChange("Clear", "true");
	    	break;
	    default:
	    	// Do nothing
	    	break;
	    }		
	}

	@Override
	public void link(PushConsumer consumer) {
		consumer_ = consumer;
		updateDeviceState();

		// Clear the current drawing if the loop is reestablished
		sendPropertyChange("Clear", "true");
	}

	@Override
	public void unlink() {
		// On unlink, switch the dongle back to mouse packet mode
		DataModeControlV2RequestEvent mode2 = new DataModeControlV2RequestEvent();
		mode2.setModeType(RequestType.SET);
		mode2.setOperatingMode(OperatingModeRequested.FM);
		mode2.setPacketType(RequestType.SET);		
		mode2.setPacketSelect(PacketSelect.MOUSE);
		sendEvent(mode2);

		sendPropertyChange("Clear", "true");
		// Cleared last so the mouse-mode request above still reaches the old consumer.
		consumer_ = null;
	}

	private void updateDeviceState() {
		if (consumer_ != null) {
			// In mouse mode, field changes are only stored. A later link, device selection, or
			// flag, wake, or cursor change applies them.
			if (mouseRequest_) {
				// Do nothing while mouse mode is requested
			}
			else {
				DataModeControlV2RequestEvent mode2 = new DataModeControlV2RequestEvent();
				mode2.setModeType(RequestType.SET);
				mode2.setOperatingMode(wakeOnMotion_ ? OperatingModeRequested.FM : OperatingModeRequested.FMON);
				mode2.setPacketType(RequestType.SET);
				mode2.setPacketSelect(cursor_ ? PacketSelect.MOUSE_ME_OUT : PacketSelect.ME_OUT);
				mode2.setFormatSelect(formatSelect_);
				// Capped at eight flags. The default array has seven, so that many are sent, and
				// any entries past eight are dropped.
				for (int i=0; i<formatFlags_.length && i<8; i++) {
					mode2.setFf(i, formatFlags_[i]);
				}
				consumer_.push(mode2);
			}
		}
	}

	/**
	 * Returns false and drops the value until the panel has been set.
	 */
	private boolean sendPropertyChange(String property, Object value) {
		if (target_ == null) {
			return false;
		}
		target_.propertyChange(new PropertyChangeEvent(this, property, null, value));
		return true;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("panel")) {
			target_ = (ControlPanel)evt.getNewValue();
		}
		else if (evt.getPropertyName().equals("FORMAT_FLAGS")) {
			// With no consumer, updateDeviceState sends nothing, but the flags are kept and sent
			// on link.
			formatFlags_ = (boolean[])evt.getNewValue();
			updateDeviceState();
		}
		else if (evt.getPropertyName().equals("FORMAT_SELECT")) {
			formatSelect_ = (Integer)evt.getNewValue();
		}
		else if (evt.getPropertyName().equals("MOUSE_REQUEST")) {
			// While unlinked, MOUSE_REQUEST, WAKE_SELECT and CURSOR are ignored entirely and their
			// values are not stored.
			if (consumer_ != null) {
				mouseRequest_ = (Boolean)evt.getNewValue();

				// Sends a MOUSE packet request whatever the new value is; a switch to ME output
				// waits for the next updateDeviceState call.
				DataModeControlV2RequestEvent mode2 = new DataModeControlV2RequestEvent();
				mode2.setModeType(RequestType.SET);
				mode2.setPacketSelect(PacketSelect.MOUSE);
				consumer_.push(mode2);
			}
		}
		else if (evt.getPropertyName().equals("WAKE_SELECT")) {
			if (consumer_ != null) {
				wakeOnMotion_ = (Boolean)evt.getNewValue();
				updateDeviceState();
			}
		}
		else if (evt.getPropertyName().equals("CURSOR")) {
			if (consumer_ != null) {
				cursor_ = (Boolean)evt.getNewValue();
				updateDeviceState();
			}
		}
	}
	
	@Override
	public EventType[] getEventsSupplied() {
		return EVENTS_SUPPLIED;
	}
	
	private void sendEvent(Event event) {
		if (consumer_ != null) {
			consumer_.push(event);
		}
	}
}
