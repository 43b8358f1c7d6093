/*
 * Holds a named three-axis accelerometer reading, sometimes with a single temperature value, and
 * formats it as a name="values" fragment.
 */
package com.cydezo.cyclone.events.sensor;

public class AccelerometerSensor implements SensorInterface {
	private String name_;
	private long[] data_ = new long[3];
	private int temperature_ = 0;
	private boolean hasTemperature_ = false;
	
	public AccelerometerSensor(String name, long[] data) {
		name_ = name;
		// At most three values are copied: a shorter input leaves the remaining axes at zero, and
		// a longer one is cut off.
		for ( int i = 0; (i < data_.length) && (i < data.length); i++ ) {
			data_[i] = data[i];
		}
	}
	
	public AccelerometerSensor(String name, int[] data,int temperature) {
		name_ = name;
		for ( int i = 0; (i < data_.length) && (i < data.length); i++ ) {
			data_[i] = data[i];
		}
		this.temperature_ = temperature;
		this.hasTemperature_ = true;
	}
	
	public long[] getData() {
		return data_;
	}

	public String getSensorName() {
		return name_;
	}

	/**
	 * This returns null even when a temperature was given, so SensorEvent.toXmlSax leaves it out;
	 * it appears only in toString.
	 */
	public long[] getTemperature() {
		return null;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(name_);
		for ( int j = 0; j < data_.length; j++ ) {
			if ( j == 0 ) {
				buf.append("=\"");
			} else {
				buf.append(",");
			}
			buf.append(data_[j]);
		}
		// For example, A0 with data 1,2,3 and temperature 40 gives A0="1,2,3:40" followed by a
		// space.
		if(this.hasTemperature_ == true){
			buf.append(":");
			buf.append(this.temperature_);
		}
		buf.append("\" ");
		return buf.toString();
	}
}
