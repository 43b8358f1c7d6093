/*
 * Holds a named three-axis rotational reading with optional per-axis temperatures, which
 * SensorEvent writes both to its XML attributes and to its text form.
 */
package com.cydezo.cyclone.events.sensor;

public class RotationalSensor implements SensorInterface {
	private static final int NUM_AXES = 3;
	private String name_;
	private long[] data_;
	private long[] temperature_;
	
	public RotationalSensor(String name, long[] data, int[] temp) {
		name_ = name;
		data_ = new long[NUM_AXES];
		temperature_ = null;
		// A null temp leaves temperature_ null, and toString uses that to skip the temperature
		// part. A non-null temp needs at least three entries, or indexing throws.
		if ( temp != null ) {
			temperature_ = new long[NUM_AXES];
			for ( int i = 0; i < NUM_AXES; i++ ) {
				temperature_[i] = temp[i];
			}
		}
		// data also needs at least three entries.
		for ( int i = 0; i < NUM_AXES; i++ ) {
			data_[i] = data[i];
		}
	}
	
	public long[] getTemperature() {
		return temperature_;
	}

	public long[] getData() {
		return data_;
	}

	public String getSensorName() {
		return name_;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(name_);
		for ( int j = 0; j < NUM_AXES; j++ ) {
			if ( j == 0 ) {
				buf.append("=\"");
			} else {
				buf.append(",");
			}
			buf.append(data_[j]);
		}
		// For example, G with data 1,2,3 and temperatures 4,5,6 gives G="1,2,3:4,5,6" followed by
		// a space.
		if ( temperature_ != null ) {
			for ( int j = 0; j < NUM_AXES; j++ ) {
				if ( j == 0 ) {
					buf.append(":");
				} else {
					buf.append(",");
				}
				buf.append(temperature_[j]);
			}
		}
		buf.append("\" ");
		return buf.toString();
	}
}
