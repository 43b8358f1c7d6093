/*
 * Holds a named three-axis magnetometer reading without temperature and formats it as name="x,y,z"
 * followed by a space.
 */
package com.cydezo.cyclone.events.sensor;

public class MagnetometerSensor implements SensorInterface {
	private String name_;
	private long[] data_ = new long[3];
	
	public MagnetometerSensor(String name, long[] data) {
		name_ = name;
		// At most three values are copied, and any missing axes stay zero.
		for ( int i = 0; (i < data_.length) && (i < data.length); i++ ) {
			data_[i] = data[i];
		}
	}
	
	public long[] getData() {
		return data_;
	}

	public String getSensorName() {
		return name_;
	}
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
		buf.append("\" ");
		return buf.toString();
	}
}
