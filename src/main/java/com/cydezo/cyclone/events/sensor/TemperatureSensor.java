/*
 * Holds one named temperature value as a one-element data array, formatted as name="t" followed by
 * a space.
 */
package com.cydezo.cyclone.events.sensor;

public class TemperatureSensor implements SensorInterface {
	private String name_;
	private long[] data_ = new long[1];
	
	public TemperatureSensor(String name, long t) {
		this.name_ = name;
		this.data_[0] = t;
	}
	
	public long[] getData() {
		return this.data_;
	}
	
	public String getSensorName() {
		return this.name_;
	}
	/**
	 * Returns null because the reading is already in getData, so toXmlSax writes it only once.
	 */
	public long[] getTemperature() {
		return null;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(name_);
		for ( int j = 0; j < this.data_.length; j++ ) {
			if ( j == 0 ) {
				buf.append("=\"");
			} else {
				buf.append(",");
			}
			buf.append(this.data_[j]);
		}
		buf.append("\" ");
		return buf.toString();
	}
}
