/*
 * A sensor sample event: a list of named sensors, plus a sample id, a generation type code, a
 * command, an optional XY move, buttons, a wheel value and a tag flag. It can render itself as a
 * SAX sample element, followed by a marker element when tagged, as an XML string, or as a text
 * line. fromString parses that text line back, but only for generation 3 samples made of a
 * magnetometer, two accelerometers and a temperature.
 */
package com.cydezo.cyclone.events.sensor;

import com.cydezo.cyclone.eventchannel.Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SensorEvent extends Event {
	/**
	 * Generation codes stored in sensorType_ and compared by isSensorType.
	 */
	public static final int UNKNOWN = 0;
	public static final int GEN1 = 1;
	public static final int GEN2 = 2;
	public static final int GEN3 = 3;
	public static final int GEN1_2 = 4;
	public static final int ACC_ONLY = 5;
	/**
	 * Matches the toString form of a generation 3 event: the sample id, a one-digit type, then M,
	 * A0 and A1 with three signed integers each, and T with one; groups 1 to 12 hold these numbers
	 * in that order.
	 */
	private static Pattern gen3Pattern_ = Pattern.compile("SensorEvent:\\s*(\\d+),\\s*(\\d),\\s*\\(M=\\\"(-??\\d+),(-??\\d+),(-??\\d+)\\\" \\), \\(A0=\\\"(-??\\d+),(-??\\d+),(-??\\d+)\\\" \\), \\(A1=\\\"(-??\\d+),(-??\\d+),(-??\\d+)\\\" \\), \\(T=\\\"(-??\\d+)\\\" \\)");
	private ArrayList<SensorInterface> sensors_ = new ArrayList<SensorInterface>();
	private int sensorType_;
	private long sampleId_ = 0;
	private int[] move_ = null;
	private int command_ = 0;
	private boolean isTagged_ = false;
	private byte buttons_ = 0;
	private byte wheel_ = 0;
	
	public SensorEvent() {
		super(Event.EventType.SENSOR);
		this.sensorType_ = UNKNOWN;
		move_ = null;
	}
	
	public SensorEvent(int type) {
		super(Event.EventType.SENSOR);
		this.sensorType_ = type;
		move_ = null;
	}
	
	public SensorEvent(int type, long sampleId) {
		super(Event.EventType.SENSOR);
		this.sensorType_ = type;
		this.sampleId_ = sampleId;
		move_ = null;
	}
	
	public void addSensor(SensorInterface sensor) {
		sensors_.add(sensor);
	}
	
	/**
	 * Linear search that returns the first sensor with this name, or null; a null name throws.
	 */
	public SensorInterface getSensor(String name) {
		Iterator<SensorInterface> iter = sensors_.iterator();
		while ( iter.hasNext() ) {
			SensorInterface sensor = iter.next();
			if ( name.equals(sensor.getSensorName()) ) {
				return sensor;
			}
		}
		return null;
	}
	
	public int size() {
		return sensors_.size();
	}
	
	public String[] getSensorNames() {
		String[] names = new String[sensors_.size()];
		for ( int i = 0; i < names.length; i++ ) {
			names[i] = sensors_.get(i).getSensorName();
		}
		return names;
	}
	
	public void setSampleId(long sampleId) {
		sampleId_ = sampleId;
	}
	
	public long getSampleId() {
		return sampleId_;
	}
	
	public boolean isSensorType(int type) {
		if ( type == sensorType_ ) {
			return true;
		} else {
			return false;
		}
	}
	
	public int getSensorType() {
		return sensorType_;
	}
	
	/**
	 * Writes one empty sample element whose attributes are the id, one per sensor, CMD, XY when a
	 * move is set, and B and W when requested. Returns false if the handler throws SAXException.
	 */
	public boolean toXmlSax(TransformerHandler handler, boolean logButtonsScrollWheel)
	{
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "", "id", "CDATA", Long.toString(sampleId_));
		
		for ( int i = 0; i < sensors_.size(); i++ ) {
			StringBuffer buf = new StringBuffer();
			SensorInterface sensor = sensors_.get(i);
			long[] data = sensor.getData();
			// Values are joined by commas, and any temperatures follow after another comma. For
			// example, data 1,2,3 with temperatures 4,5,6 gives "1,2,3,4,5,6", with no colon as in
			// toString.
			for ( int j = 0; j < data.length; j++ ) {
				if ( j != 0 ) {
					buf.append(",");
				}
				buf.append(data[j]);
			}
			data = sensor.getTemperature();
			if ( data != null ) {
				for ( int j = 0; j < data.length; j++ ) {
					buf.append(",");
					buf.append(data[j]);
				}
			}
			atts.addAttribute("", "", sensor.getSensorName(), "CDATA", buf.toString());
		}
		
		atts.addAttribute("", "", "CMD", "CDATA", String.valueOf(command_));
		
		if (move_ != null) {
			// The move array must have at least two entries.
			atts.addAttribute("", "", "XY", "CDATA", String.valueOf(move_[0]) + "," + String.valueOf(move_[1]));
		}
		
		if (logButtonsScrollWheel)
		{
			// Masking with 0xFF makes a negative byte print as eight binary digits instead of 32.
			// Leading zeros are dropped, so 5 gives "101".
			atts.addAttribute("", "", "B", "CDATA", Integer.toBinaryString(buttons_ & 0xFF));
			atts.addAttribute("", "", "W", "CDATA", String.valueOf(wheel_));
		}
		
		try {
			handler.startElement("", "", "sample", atts);
			handler.endElement("", "", "sample");
			if ( isTagged_ ) {
				// The marker reuses the cleared attribute set and holds only the id.
				atts.clear();
				atts.addAttribute("", "", "id", "CDATA", Long.toString(sampleId_));
				handler.startElement("", "", "marker", atts);
				handler.endElement("", "", "marker");
			}
		} catch (SAXException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Built from each sensor's toString, so it leaves out CMD, XY, buttons and wheel, and shows an
	 * accelerometer temperature after a colon.
	 */
	public String toXmlString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<sample ");
		buf.append("id=\"" + sampleId_ + "\" ");
		for ( int i = 0; i < sensors_.size(); i++ ) {
			buf.append(sensors_.get(i).toString());
		}
		buf.append("/>");
		return buf.toString();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("SensorEvent: ");
		buf.append(sampleId_ + ", ");
		buf.append(sensorType_);
		
		for ( int i = 0; i < sensors_.size(); i++ ) {
			buf.append(",");
			buf.append(" (");
			buf.append(sensors_.get(i).toString());
			buf.append(")");
		}
		return buf.toString();
	}

	/**
	 * Returns false and changes nothing if the string doesn't match or the type digit isn't 3.
	 * Otherwise the sensors are appended to the current list, so on a non-empty event getSensor
	 * still finds the earlier sensors of the same name first.
	 */
	public boolean fromString(String strIn) {
		Matcher m = gen3Pattern_.matcher(strIn);
		if ( true == m.matches() && m.group(2).equalsIgnoreCase("3") ) {
			this.sensorType_ = GEN3;
			this.sampleId_ = Long.parseLong(m.group(1));
			// Values are parsed as int, so a number outside the int range throws
			// NumberFormatException even though the pattern accepts it.
			long[] magnetometer = new long[]{Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5))};
			long[] a0 = new long[]{Integer.parseInt(m.group(6)), Integer.parseInt(m.group(7)), Integer.parseInt(m.group(8))};
			long[] a1 = new long[]{Integer.parseInt(m.group(9)), Integer.parseInt(m.group(10)), Integer.parseInt(m.group(11))};
			long t = Integer.parseInt(m.group(12));
			this.addSensor(new MagnetometerSensor("M", magnetometer));
			this.addSensor(new AccelerometerSensor("A0", a0));
			this.addSensor(new AccelerometerSensor("A1", a1));
			this.addSensor(new TemperatureSensor("T", t));
			return true;
		}
		return false;
	}

	/**
	 * Stores the given array itself.
	 */
	public void setMove(int [] move) {
		this.move_ =  move;
	}

	public int [] getMove() {
		return this.move_;
	}

	public void setCommand(int command) {
		command_ = command;
	}

	public int getCommand() {
		return command_;
	}

	public void setTagged(boolean isTagged) {
		this.isTagged_ = isTagged;
	}

	public void setButtons(byte buttons) {
		this.buttons_ = buttons;
	}
	
	public byte getButtons() {
		return buttons_;
	}

	public void setWheel(byte wheel) {
		this.wheel_ = wheel;
	}
	
	public byte getWheel() {
		return wheel_;
	}
}
