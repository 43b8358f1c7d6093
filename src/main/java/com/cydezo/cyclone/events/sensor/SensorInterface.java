/*
 * A sensor seen as its name, its reading values and its optional temperature values (null when it
 * has none).
 */
package com.cydezo.cyclone.events.sensor;

public interface SensorInterface {
	public long[] getTemperature();
	public long[] getData();
	public String getSensorName();
}
