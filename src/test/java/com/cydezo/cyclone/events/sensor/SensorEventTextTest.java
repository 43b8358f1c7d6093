/*
 * Checks that a sensor event written as text can be read back. A GEN3 event with magnetometer, two
 * accelerometers and temperature must restore its sample id and an identical text form, while a
 * GEN1 event's text is refused.
 */
package com.cydezo.cyclone.events.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The text form the event logger writes is read back by fromString: sample id, type, sensors.
 */
public class SensorEventTextTest {

	/**
	 * Each call builds a new event, so the tests compare the text forms of equal events.
	 */
	static SensorEvent event(int type, long id) {
		SensorEvent e = new SensorEvent(type, id);
		e.addSensor(new MagnetometerSensor("M", new long[] {-1, 2, 3}));
		e.addSensor(new AccelerometerSensor("A0", new long[] {4, -5, 6}));
		e.addSensor(new AccelerometerSensor("A1", new long[] {7, 8, -9}));
		e.addSensor(new TemperatureSensor("T", 25));
		return e;
	}

	@Test
	public void gen3TextReadsBackWithItsSampleId() {
		SensorEvent read = new SensorEvent();
		assertTrue(read.fromString(event(SensorEvent.GEN3, 1234).toString()));
		assertEquals(1234, read.getSampleId());
		// Comparing full text checks every sensor value read back, not only the id.
		assertEquals(event(SensorEvent.GEN3, 1234).toString(), read.toString());
	}

	@Test
	public void otherTypesAreNotRead() {
		SensorEvent read = new SensorEvent();
		assertFalse(read.fromString(event(SensorEvent.GEN1, 1234).toString()));
		// A refused read leaves the event at its empty default, whose text is "SensorEvent: 0, 0".
		assertEquals("SensorEvent: 0, 0", read.toString());
	}
}
