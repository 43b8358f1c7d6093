/*
 * Holds one sample of remote-control sensor data as fixed-size arrays and writes it out as a
 * single XML "sample" element. Getters return the live arrays, so producers fill a sample by
 * writing into them. The copy constructor copies those arrays element by element. toXmlSax turns
 * each array into one comma-joined attribute.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class LgRemoteDataEvent extends Event {
	
	// Button press flags for inStatus_[0]
	public static final int MUTE_BUTTON			= 0x01;
	public static final int ENTER_BUTTON		= 0x02;
	public static final int VOL_UP_BUTTON		= 0x04;
	public static final int VOL_DOWN_BUTTON		= 0x08;
	public static final int CHANNEL_UP_BUTTON	= 0x10;
	public static final int CHANNEL_DOWN_BUTTON	= 0x40;				// No 0x20...
	public static final int HOME_BUTTON			= 0xF5;				// Not bit-wise compatible with the other flags
	
	// Indexes into inStatus_ array
	public static final int BUTTON_IDX		= 0;
	public static final int VOLTAGE_IDX		= 1;
	public static final int TIMESTAMP_IDX	= 2;
	
	// Indexes into pointer_ array
	public static final int CURSOR_X_IDX	= 0;
	public static final int CURSOR_Y_IDX	= 1;
	public static final int DEBUG_IDX		= 2;
	
	
	private int[] inAcc_ = new int[3];
	private int[] inGyro_ = new int[3];
	private int[] inStatus_ = new int[3];
	private int[] pointer_ = new int[2];
	private int[] status_ = new int[3];
	private float[] linAcc_ = new float[3];
	private float[] angVel_ = new float[3];
	private float[] angPos_ = new float[4];
	private int[] targetData_ = new int[5];

	public LgRemoteDataEvent() {
		super(EventType.LG_REMOTE_DATA);
	}
	
	/**
	 * Lengths come from this object's arrays, so each source getter must return an array at least
	 * that long.
	 */
	public LgRemoteDataEvent(LgRemoteDataEvent data) {
		super(EventType.LG_REMOTE_DATA);
		System.arraycopy(data.getInAcc(), 0, this.inAcc_, 0, this.inAcc_.length);
		System.arraycopy(data.getInGyro(), 0, this.inGyro_, 0, this.inGyro_.length);
		System.arraycopy(data.getInStatus(), 0, this.inStatus_, 0, this.inStatus_.length);
		System.arraycopy(data.getPointer(), 0, this.pointer_, 0, this.pointer_.length);
		System.arraycopy(data.getStatus(), 0, this.status_, 0, this.status_.length);
		System.arraycopy(data.getLinAcc(), 0, this.linAcc_, 0, this.linAcc_.length);
		System.arraycopy(data.getAngVel(), 0, this.angVel_, 0, this.angVel_.length);
		System.arraycopy(data.getAngPos(), 0, this.angPos_, 0, this.angPos_.length);		
	}
	
	public int[] getInAcc() {
		return this.inAcc_;
	}
	
	public int[] getInGyro() {
		return this.inGyro_;
	}

	public int[] getInStatus() {
		return this.inStatus_;
	}

	public int[] getPointer() {
		return this.pointer_;
	}

	public int[] getStatus() {
		return this.status_;
	}

	public float[] getLinAcc() {
		return this.linAcc_;
	}

	public float[] getAngVel() {
		return this.angVel_;
	}

	public float[] getAngPos() {
		return this.angPos_;
	}
	
	/**
	 * Five stored values in order: id, x1, x2, y1, y2.
	 */
	public void setTargetData(int targetId, int x1, int x2, int y1, int y2) {
		this.targetData_[0] = targetId;
		this.targetData_[1] = x1;
		this.targetData_[2] = x2;
		this.targetData_[3] = y1;
		this.targetData_[4] = y2;
	}
	
	public int[] getTargetData() {
		return this.targetData_;
	}

	/**
	 * Returns false if the handler throws SAXException, and true otherwise.
	 */
	public boolean toXmlSax(TransformerHandler handler) {
		AttributesImpl atts = new AttributesImpl();
		
		// ID
		long timestamp = inStatus_[2];
		// The int is widened to long, then only its low 31 bits are kept, so an inStatus_[2] of -1
		// becomes id 2147483647.
		timestamp = timestamp & 0x7fffffffL;
		atts.addAttribute("", "", "id",		"CDATA",	Long.toString(timestamp));
		
		// Accelerometer
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < inAcc_.length; i++) {
			if(i != 0) {
				buf.append(",");
			}
			buf.append(inAcc_[i]);
		}
		atts.addAttribute("", "", "A",		"CDATA",	buf.toString());
		buf.setLength(0);
		
		// Gyro
		for(int i = 0; i < inGyro_.length; i++) {
			if(i != 0) {
				buf.append(",");
			}
			buf.append(inGyro_[i]);
		}
		atts.addAttribute("", "", "R",		"CDATA",	buf.toString());
		buf.setLength(0);
		
		// XY Position
		for(int i = 0; i < pointer_.length; i++) {
			if(i != 0) {
				buf.append(",");
			}
			buf.append(pointer_[i]);
		}
		atts.addAttribute("", "", "XY",		"CDATA",	buf.toString());
		buf.setLength(0);			

		// Buttons
		buf.append(inStatus_[0]);
		atts.addAttribute("", "", "B",		"CDATA",	buf.toString());
		buf.setLength(0);

		
		// Linear Acceleration
		for(int i = 0; i < linAcc_.length; i++) {
			if(i != 0) {
				buf.append(",");
			}
			// Scaled by 1000 and truncated toward zero, so 1.5f becomes 1500 and 0.0015f becomes
			// 1.
			buf.append((int)(linAcc_[i] * 1000f));
		}
		atts.addAttribute("", "", "linAccOut",		"CDATA",	buf.toString());
		buf.setLength(0);
		
		// Angular Velocity
		for(int i = 0; i < angVel_.length; i++) {
			if(i != 0) {
				buf.append(",");
			}
			buf.append((int)(angVel_[i] * 1000f));
		}
		atts.addAttribute("", "", "angVelOut",		"CDATA",	buf.toString());
		buf.setLength(0);
		
		// Angular Position
		for(int i = 0; i < angPos_.length; i++) {
			if(i != 0) {
				buf.append(",");
			}
			// Four values scaled by 16384 and truncated, so 0.5f becomes 8192 and 1.0f becomes
			// 16384.
			buf.append((int)(angPos_[i] * 16384f));
		}
		atts.addAttribute("", "", "angPosOut",		"CDATA",	buf.toString());
		buf.setLength(0);			
		
		// Status
		for(int i = 0; i < status_.length; i++) {
			if(i != 0) {
				buf.append(",");
			}
			buf.append(status_[i]);
		}
		// The three status_ values are followed by inStatus_[1], so statusOut always holds four
		// numbers.
		buf.append(",");
		buf.append(inStatus_[1]);
		atts.addAttribute("", "", "statusOut",		"CDATA",	buf.toString());
		buf.setLength(0);			
		
		// Target data
		for(int i = 0; i < targetData_.length; i++) {
			if(i != 0) {
				buf.append(",");
			}
			buf.append(targetData_[i]);
		}
		// The five setTargetData values are written here in their stored order.
		atts.addAttribute("", "", "tempIn",		"CDATA",	buf.toString());
		
		try {
			// startElement is followed at once by endElement, so the element has attributes but no
			// content.
			handler.startElement("", "", "sample", atts);
			handler.endElement("", "", "sample");
		} catch (SAXException e) {
			return false;
		}
		
		return true;
	}
}
