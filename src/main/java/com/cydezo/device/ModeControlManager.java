/*
 * Keeps a local copy of a device's data mode flags and keeps it in step between a control panel
 * and the device over the event channel. Panel edits arrive through propertyChange and only change
 * the copy. An Update sends the whole copy to the device. A Read first sends a product id request,
 * and a qualifying identification reply then triggers a status request. Each data mode response is
 * published back as one property per flag, followed by a Success status. Every pushed event first
 * passes the timeout check; SYSTEM_TICK has an empty case, so ticks only drive that check.
 */
package com.cydezo.device;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericIn.DataModeResponseEvent;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;

import java.beans.PropertyChangeEvent;

public class ModeControlManager implements PushProcessor
{
	//                                         Property names
	private static final String MOUSE        = "X-Y Pointer Motion";
	private static final String BF           = "Body Frame (BF) Motion";
	private static final String UF           = "User Frame (UF) Motion";
	private static final String AGGREGATE    = "Aggregate BF/UF";
	private static final String SDA          = "Sensor Direct Access (SDA)";
	private static final String PM           = "Inhibit Power Management";
	private static final String FS_DISABLE   = "Disable Freespace";
	private static final String UPDATE       = "Update Mode";
	private static final String STATUS       = "Read Current Settings";
	private static final String PANEL_STATUS = "Status";
	
	private static final EventType [] EVENTS_DESIRED = {EventType.GENERIC_IN_DATA_MODE_RESPONSE,
	                                                    EventType.HID_DEVICE_IDENTIFICATION,
	                                                    EventType.SYSTEM_TICK};
	private static final EventType [] EVENTS_SUPPLIED = {EventType.GENERIC_OUT_DATA_MODE_REQUEST};
	
	/**
	 * Restarted whenever a product id or data mode request goes out; push consults it only while
	 * one of the two wait flags is set.
	 */
	private final TimeoutHandler timeout_ = new TimeoutHandler(250);
	
	/**
	 * Null while unlinked; sendEvent then drops every outgoing event.
	 */
	private PushConsumer eventChannel_; // Link to the Cyclone pipeline
	
	//                             Device state
	private boolean pointer_         = true;
	private boolean bodyFrame_       = false;
	private boolean userFrame_       = false;
	private boolean aggregate_       = false;
	private boolean sda_             = false;
	private boolean inhibitPowerMgr_ = false;
	private boolean disableFreespace_ = false;
	/**
	 * waitingForStatus_ gates handleModeControlResponse, so data mode responses that nobody asked
	 * for are ignored. sentPidRequest_ only keeps the timeout check armed.
	 */
	private boolean waitingForStatus_ = false;
	private boolean sentPidRequest_   = false;
	
	@Override
	public void push(Event event)
	{
		// On expiry, both waits are abandoned together and a single error is posted. A response
		// that arrives later is ignored because waitingForStatus_ is now false.
		if((waitingForStatus_ || sentPidRequest_) && timeout_.isExpired(event)) {
			sendEvent(new PropertyChangeRoutable(this, PANEL_STATUS, null, 
					  "Error: request timed out"));
			waitingForStatus_ = false;
			sentPidRequest_ = false;
		}
		switch(event.getType()) {
			case GENERIC_IN_DATA_MODE_RESPONSE:
			{
				DataModeResponseEvent responseEvent = (DataModeResponseEvent)event;
				handleModeControlResponse(responseEvent);
			}
			break;
			case HID_DEVICE_IDENTIFICATION:
			{
				// The reply is checked whether or not sentPidRequest_ is set, so any loop
				// identification that passes validation starts a status request.
				DeviceIdentification id = ((HidDeviceIdentificationEvent)event).getDeviceId();
				if(validateDeviceId(id))
					sendDataModeStatusRequest();
			}
			break;
			case SYSTEM_TICK:
		}
	}
	
	/**
	 * Accepts only a non-null id whose isLoop() is true. Such an id clears the product id wait
	 * even when is1xx() then rejects it, so the rejection error is not followed by a timeout
	 * error.
	 */
	private boolean validateDeviceId(DeviceIdentification id)
	{
		if(id != null && id.isLoop()) {
			sentPidRequest_ = false;
			if(id.is1xx()) {
				sendEvent(new PropertyChangeRoutable(this, PANEL_STATUS, null,
				                                     "Error: device does not support this request"));
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Each flag is published as its string form, such as "true", under the same name the panel
	 * sends back, and then stored. The local copy therefore matches the device before Success is
	 * posted.
	 */
	private void handleModeControlResponse(DataModeResponseEvent event) 
	{
		if(!waitingForStatus_)
			return;
		sendPropertyChange(MOUSE, ""+event.getMouse());
		pointer_         = event.getMouse();
		sendPropertyChange(BF, ""+event.getBodyFrame());
		bodyFrame_       = event.getBodyFrame();
		sendPropertyChange(UF, ""+event.getUserFrame());
		userFrame_       = event.getUserFrame();
		sendPropertyChange(AGGREGATE, ""+event.getAggregate());
		aggregate_       = event.getAggregate();
		sendPropertyChange(SDA, ""+event.getSda());
		sda_             = event.getSda();
		sendPropertyChange(PM, ""+event.getInhibitPwrMgr());
		inhibitPowerMgr_ = event.getInhibitPwrMgr();
		sendPropertyChange(FS_DISABLE, ""+event.getFsDisable());
		disableFreespace_= event.getFsDisable();
		waitingForStatus_ = false;
		sendEvent(new PropertyChangeRoutable(this, PANEL_STATUS, null, "Success!"));
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Flag values are parsed with Boolean.parseBoolean, so anything other than "true"
		// (ignoring case) clears the flag. These updates send nothing to the device.
		if(evt.getPropertyName().equals(MOUSE)){
			pointer_ = Boolean.parseBoolean((String)evt.getNewValue());
		}else if(evt.getPropertyName().equals(BF)){
			bodyFrame_ = Boolean.parseBoolean((String)evt.getNewValue());
		}else if(evt.getPropertyName().equals(UF)){
			userFrame_ = Boolean.parseBoolean((String)evt.getNewValue());
		}else if(evt.getPropertyName().equals(AGGREGATE)){
			aggregate_ = Boolean.parseBoolean((String)evt.getNewValue());
		}else if(evt.getPropertyName().equals(SDA)){
			sda_ = Boolean.parseBoolean((String)evt.getNewValue());
		}else if(evt.getPropertyName().equals(PM)){
			inhibitPowerMgr_ = Boolean.parseBoolean((String)evt.getNewValue());
		}else if(evt.getPropertyName().equals(FS_DISABLE)){
			disableFreespace_ = Boolean.parseBoolean((String)evt.getNewValue());
		}else if(evt.getPropertyName().equals(UPDATE)){
			// Only a new value equal to the String "true" triggers the send; a Boolean true does
			// nothing.
			if(evt.getNewValue().equals("true"))
				sendDataModeRequest();
		}else if(evt.getPropertyName().equals(STATUS)){
			if(evt.getNewValue().equals("true")) {
				// Reading starts with a product id request; the status request itself waits for
				// the identification reply handled in push.
				sendEvent(new ProductIdRequestEvent());
				sentPidRequest_ = true;
				timeout_.restart();
			}
		}		
	}
	
	/**
	 * Writes the whole copy with status cleared. waitingForStatus_ is set, so the device's
	 * response is published just as it is on a read, and the empty status clears the previous
	 * message.
	 */
	private void sendDataModeRequest()
	{
		DataModeRequestEvent req = new DataModeRequestEvent();
		req.setMouse(pointer_);
		req.setBodyFrame(bodyFrame_);
		req.setUserFrame(userFrame_);
		req.setInhibitPwrMgr(inhibitPowerMgr_);
		req.setFsDisable(disableFreespace_);
		req.setSda(sda_);
		req.setAggregate(aggregate_);
		req.setStatus(false);
		sendEvent(req);
		waitingForStatus_ = true;
		timeout_.restart();
		sendEvent(new PropertyChangeRoutable(this, PANEL_STATUS, null, ""));
	}
	
	private void sendDataModeStatusRequest()
	{
		DataModeRequestEvent req = new DataModeRequestEvent();
		req.setMouse(pointer_);
		req.setBodyFrame(bodyFrame_);
		req.setUserFrame(userFrame_);
		req.setInhibitPwrMgr(inhibitPowerMgr_);
		req.setFsDisable(disableFreespace_);
		req.setSda(sda_);
		req.setAggregate(aggregate_);
		req.setStatus(true);
		sendEvent(req);
		waitingForStatus_ = true;
		timeout_.restart();
		sendEvent(new PropertyChangeRoutable(this, PANEL_STATUS, null, ""));
	}
	
	@Override
	public void link(PushConsumer consumer)
	{
		// Both waits are cleared so an earlier request cannot time out. setDefaults runs after the
		// channel is set, so its empty status reaches the panel.
		eventChannel_ = consumer;
		waitingForStatus_ = false;
		sentPidRequest_ = false;
		setDefaults();
	}
	
	@Override
	public void unlink()
	{
		// The channel is cleared before setDefaults, so the reset status event is dropped and only
		// local state changes.
		eventChannel_ = null;
		setDefaults();
	}
	
	private void sendEvent(Event event) 
	{
		if(eventChannel_ != null && event != null)
			eventChannel_.push(event);
	}
	
	private void sendPropertyChange(String name, String value)
	{ sendEvent(new PropertyChangeRoutable(this, name, null, value)); }
	
	/**
	 * Defaults: pointer motion on, every other flag off.
	 */
	private void setDefaults()
	{
		pointer_          = true;
		bodyFrame_        = false;
		userFrame_        = false;
		aggregate_        = false;
		sda_              = false;
		inhibitPowerMgr_  = false;
		disableFreespace_ = false;
		sendEvent(new PropertyChangeRoutable(this, PANEL_STATUS, null, ""));
	}
	
	@Override
	public EventType[] getEventsDesired()
	{ return EVENTS_DESIRED; }

	@Override
	public EventType[] getEventsSupplied()
	{ return EVENTS_SUPPLIED; }

}
