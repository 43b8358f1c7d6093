/*
 * Turns sensor events from the event channel into display samples and forwards them downstream.
 * push handles only SENSOR events, and only while a downstream consumer is linked.
 * handleSensorEvent picks sensors by key according to the sensor type and packs their data into a
 * RealtimeDisplayData. sendPropertyChange then wraps that sample in a PropertyChangeRoutable under
 * SAMPLE_MSG. link and unlink set and clear the downstream consumer that both push and
 * sendPropertyChange read.
 */
package com.cydezo.motionStudio.realtimeDisplay;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.events.sensor.AccelerometerSensor;
import com.cydezo.cyclone.events.sensor.MagnetometerSensor;
import com.cydezo.cyclone.events.sensor.RotationalSensor;
import com.cydezo.cyclone.events.sensor.SensorEvent;
import com.cydezo.cyclone.events.sensor.TemperatureSensor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RealtimeDisplayConsumer implements PushConsumer, PropertyChangeListener {

	/**
	 * Returned by getEventsDesired, so SENSOR is the one event type this consumer asks for.
	 */
	private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.SENSOR };
	private PushConsumer consumer_;
	
	@Override
	public void push(Event event) {
		switch (event.getType()) {
		case SENSOR:
			if (consumer_ != null) {
				handleSensorEvent((SensorEvent) event);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	public Event.EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

	/*
	 * Event handling
	 */
	private synchronized void handleSensorEvent(SensorEvent event) {
		// Synchronized, so samples from concurrent push calls are packed and sent one at a time. A
		// sensor stored under a key with a different class makes its cast throw
		// ClassCastException.
		switch (event.getSensorType()) {
		case 1:
			AccelerometerSensor a1 = (AccelerometerSensor) event.getSensor("A");
			RotationalSensor r1 = (RotationalSensor) event.getSensor("R");
			TemperatureSensor t1 = (TemperatureSensor) event.getSensor("T");
			// A sample missing the accelerometer, rotation or temperature sensor is skipped
			// silently.
			if (a1 == null || r1 == null || t1 == null) break;
			
			MagnetometerSensor m1 = (MagnetometerSensor) event.getSensor("M");
			if (m1 == null) {
				RealtimeDisplayData data = new RealtimeDisplayData(
						a1.getData(), r1.getData(), t1.getData());
				sendPropertyChange(RealtimeDisplayData.SAMPLE_MSG, data);
			} else {
				// The GEN1 layout with the magnetometer after the temperature.
				RealtimeDisplayData data = new RealtimeDisplayData(
						a1.getData(), r1.getData(), m1.getData(), t1.getData(), true);
				sendPropertyChange(RealtimeDisplayData.SAMPLE_MSG, data);
			}
			break;
		case 3:
			AccelerometerSensor a0 = (AccelerometerSensor) event.getSensor("A0");
			AccelerometerSensor a2 = (AccelerometerSensor) event.getSensor("A1");
			MagnetometerSensor m2 = (MagnetometerSensor) event.getSensor("M");
			TemperatureSensor t2 = (TemperatureSensor) event.getSensor("T");
			// All four sensors are required for this type; if any is missing, the sample is
			// dropped.
			if (a0 == null || a2 == null || m2 == null || t2 == null) break;
			
			RealtimeDisplayData data = new RealtimeDisplayData(
					a0.getData(), a2.getData(), m2.getData(), t2.getData());
			sendPropertyChange(RealtimeDisplayData.SAMPLE_MSG, data);
			break;
		// Any other sensor type is ignored and produces no output.
		default:
		}
	}

	private void sendPropertyChange(String key, Object data) {
		// Checked again because unlink is not synchronized and can clear consumer_ after push has
		// tested it.
		if (consumer_ != null) {
			// The source is this consumer and the old value is null; RealtimeDisplayPanel matches
			// on the SAMPLE_MSG key and on the new value being a RealtimeDisplayData.
			consumer_.push(new PropertyChangeRoutable(this, key, null, data));
		}
	}

	@Override public void link(PushConsumer consumer) {
		this.consumer_ = consumer;
	}
	@Override public void unlink() {
		this.consumer_ = null;
	}

}
