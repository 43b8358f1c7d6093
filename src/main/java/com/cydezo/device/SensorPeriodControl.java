/*
 * Runs a Get or Set pass over every sensor period shown by SensorPeriodControlPanel, one request
 * at a time. Panel edits fill sensorRequestValue_, and the Get/Set button properties call
 * startOperation. That disables the buttons and requests sensor 0. Each in-range reply, or three
 * system ticks without one, moves the pass to the next sensor. After the last sensor, the done
 * status is shown, the buttons are re-enabled and the state returns to IDLE. Replies overwrite
 * sensorRequestValue_, so a later Set sends back what was read unless fields were edited since.
 */
package com.cydezo.device;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.genericIn.SensorPeriodResponseEvent;
import com.cydezo.fsp.hid.genericOut.SensorPeriodRequestEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

public class SensorPeriodControl implements PushProcessor, PropertyChangeListener
{
	private static final EventType [] EVENTS_DESIRED = {
			EventType.GENERIC_IN_SENSOR_PERIOD_RESPONSE,
			EventType.SYSTEM_TICK};
	private static final EventType[] EVENTS_SUPPLIED = {
			EventType.GENERIC_OUT_SENSOR_PERIOD_REQUEST};
	
	/**
	 * States assumed by this control. 
	 */
	private enum State { 
		IDLE,
		GET_PERIODS,
		SET_PERIODS
	}
	
	/**
	 * Any state other than IDLE means a pass is running; replies and ticks are ignored while IDLE.
	 */
	private State state_ = State.IDLE;
	
	/**
	 * Number of consecutive system ticks since the last received reply. 
	 */
	private int tickCount_ = 0;
	
	/**
	 * The sensor index of the sensor whose value we last requested.
	 */
	private int sensorIdx_ = 0;
	
	/**
	 * The number of ticks without a reply before moving on to the next 
	 * sensor.
	 */
	private final int TICK_LIMIT_ = 3;
	/**
	 * Checked before a pass starts. sendNextPeriodMessage pushes on it directly, so the channel
	 * must stay linked for the whole pass.
	 */
	private PushConsumer eventChannel_;
	
	/**
	 * The values to set in a SET operation. 
	 */
	private int[] sensorRequestValue_ = null;
	
	private final Logger log_ = Logger.getLogger(SensorPeriodControl.class.getName());

	@Override
	public void link(PushConsumer consumer)
	{ 
		eventChannel_ = consumer;
	}

	@Override
	public void unlink()
	{
		eventChannel_ = null;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Created on the first property change. Passes start only here, so the array always exists
		// before any request reads it. Java already zero-fills new int arrays.
		if(sensorRequestValue_ == null) {
			sensorRequestValue_ = new int[SensorPeriodControlPanel.PROPERTY_SENSORS.length];
			for(int idx = 0; idx < sensorRequestValue_.length; ++idx)
				sensorRequestValue_[idx] = 0;
		}
		
		if(evt.getPropertyName().equals(SensorPeriodControlPanel.PROPERTY_GET_BUTTON)) {
			if(eventChannel_ != null)
				startOperation(State.GET_PERIODS);
		}
		else if(evt.getPropertyName().equals(SensorPeriodControlPanel.PROPERTY_SET_BUTTON)) {
			if(eventChannel_ != null)
				startOperation(State.SET_PERIODS);
		}
		else {
			for(int i = 0; i < SensorPeriodControlPanel.PROPERTY_SENSORS.length; ++i) {
				if(evt.getPropertyName().equals(SensorPeriodControlPanel.PROPERTY_SENSORS[i])) {
					String newVal = (String)evt.getNewValue();
					// An empty field clears the sensor's status label and keeps the old value. For
					// example, "abc" fails parseInt and shows "Invalid period", also leaving the
					// value unchanged.
					if(newVal != null && !newVal.isEmpty()) {
						try {
							Integer val = Integer.parseInt(newVal);
							if(val != null)
								sensorRequestValue_[i] = val;
							sendPropertyChange(SensorPeriodControlPanel.PROPERTY_RESPONSE, 
							                   new SensorPeriodControlPanel.SensorPeriodResponse(i, ""));
						}
						catch(NumberFormatException ex) {
							log_.warning("Unable to parse property \"" + 
							             SensorPeriodControlPanel.PROPERTY_SENSORS[i] +
							             "\". Error: " + ex.getMessage());
							sendPropertyChange(SensorPeriodControlPanel.PROPERTY_RESPONSE, 
							                   new SensorPeriodControlPanel.SensorPeriodResponse(i, 
							                                                                     "Invalid period"));
						}
					}
					else
						sendPropertyChange(SensorPeriodControlPanel.PROPERTY_RESPONSE, 
						                   new SensorPeriodControlPanel.SensorPeriodResponse(i, ""));
				}
			}
		}
	}

	/**
	 * PushProcessor implementation.
	 */
	@Override
	public void push(Event event)
	{
		switch(event.getType()) {
			case GENERIC_IN_SENSOR_PERIOD_RESPONSE:
				sensorPeriodResponse((SensorPeriodResponseEvent)event);
				break;
			case SYSTEM_TICK:
				handleSystemTick((SystemTickEvent)event);
				break;
		}
	}

	@Override
	public EventType[] getEventsDesired()
	{ return EVENTS_DESIRED; }

	private void sensorPeriodResponse(SensorPeriodResponseEvent event)
	{
		if(state_ == State.IDLE)
			return;

		int sensor = event.getSensor();
		// The reply is not matched against sensorIdx_: any in-range sensor number stores its
		// period and advances the pass by one. Out-of-range numbers are dropped and left to the
		// tick timeout.
		if(sensor >= 0 && sensor < SensorPeriodControlPanel.PROPERTY_SENSORS.length) {
			sendPropertyChange(SensorPeriodControlPanel.PROPERTY_SENSORS[sensor], 
			                   String.valueOf(event.getPeriod()));

			sensorRequestValue_[sensor] = event.getPeriod();
			
			sendNextPeriodMessage();
		}
	}

	private void sendEvent(Event event) 
	{
		if(eventChannel_ != null && event != null)
			eventChannel_.push(event);
	}

	@Override
	public EventType[] getEventsSupplied()
	{ return EVENTS_SUPPLIED; }

	private void sendPropertyChange(String name, Object value)
	{ sendEvent(new PropertyChangeRoutable(this, name, null, value)); }

	private void startOperation(State op)
	{
		state_ = op;
		tickCount_ = 0;
		// Starts at -1 because sendNextPeriodMessage increments before use, so the first request
		// is for sensor 0.
		sensorIdx_ = -1;
		sendPropertyChange(SensorPeriodControlPanel.PROPERTY_BUTTON_ENABLE_STATE, "false");
		if(state_ == State.GET_PERIODS) {
			sendNextPeriodMessage();
			sendPropertyChange(SensorPeriodControlPanel.PROPERTY_STATUS, "Status: Getting periods");
		}
		else {
			sendNextPeriodMessage();
			sendPropertyChange(SensorPeriodControlPanel.PROPERTY_STATUS, "Status: Setting periods");
		}
	}

	private void handleSystemTick(SystemTickEvent tickEvent)
	{
		if(state_ == State.IDLE)
			return;

		++tickCount_;
		// On the third tick the pass skips ahead. sendNextPeriodMessage has already incremented
		// the index, so sensorIdx_ - 1 names the sensor that timed out: while waiting on 2, it
		// reports Timeout for 2 and requests 3.
		if(tickCount_ >= TICK_LIMIT_) {
			// Send the next request and note the error in the error label.
			sendNextPeriodMessage();
			sendPropertyChange(SensorPeriodControlPanel.PROPERTY_RESPONSE, 
			                   new SensorPeriodControlPanel.SensorPeriodResponse(sensorIdx_ - 1, "Timeout"));
		}
	}

	/**
	 * Increments the sensor index and sends the next sensor period message if
	 * there are any remaining. If not, sends an All Done message and stops polling.
	 */
	private void sendNextPeriodMessage()
	{
		++sensorIdx_;

		// commit stays false except for the final sensor of a Set pass, index 6 of the seven
		// names, so earlier Set requests go out uncommitted.
		boolean commit, getOnly;
		String status;
		if(state_ == State.GET_PERIODS) {
			commit = false; getOnly = true;
			status = "Status: Get periods done";
		}
		else {
			commit = false; getOnly = false;
			status = "Status: Set periods done";
		}

		// Send another request, unless we're already at the end of the list
		if (sensorIdx_ < SensorPeriodControlPanel.PROPERTY_SENSORS.length) {
			// Commit on the last sensor of a set operation
			if (sensorIdx_ == SensorPeriodControlPanel.PROPERTY_SENSORS.length - 1 && !getOnly)
				commit = true;

			// Start a new tick counter & send the request.
			tickCount_ = 0;
			eventChannel_.push(new SensorPeriodRequestEvent(HCommTarget.Handheld,
			                                                sensorIdx_,
			                                                commit,
			                                                getOnly,
			                                                sensorRequestValue_[sensorIdx_]));
		} 
		else {
			// Past the end: the done status is reported, the buttons are re-enabled, and the state
			// goes to IDLE so late replies and ticks are ignored.
			sendPropertyChange(SensorPeriodControlPanel.PROPERTY_STATUS, status);
			sendPropertyChange(SensorPeriodControlPanel.PROPERTY_BUTTON_ENABLE_STATE, "true");
			// Stop listening for replies
			state_ = State.IDLE;
		}
	}
}
