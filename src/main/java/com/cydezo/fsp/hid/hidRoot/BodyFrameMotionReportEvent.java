package com.cydezo.fsp.hid.hidRoot;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInBodyFrame;
import com.cydezo.jfreespace.inreport.HidInMsg;

import java.awt.Point;
import java.text.DecimalFormat;

import org.apache.commons.math.geometry.Vector3D;

/**
 * Body-frame motion sample: raw sensor integers kept as received, with unit conversion done in the
 * getters.
 */
public class BodyFrameMotionReportEvent  extends FspHidEvent {
	private int sequenceNumber_ = 0 ;
	private int  [] linearAcceleration_ ;
	private int  [] angularVelocity_ ;
	private int  [] pointerData_ ;
	private int deltaWheel_;
	private int buttons_;
	
	public BodyFrameMotionReportEvent() {
		super(Event.EventType.BODY_FRAME_MOTION_REPORT);
		sequenceNumber_= 0;
		// Array lengths are fixed at 3, 3 and 2; the getters index these positions without
		// checking.
		linearAcceleration_ = new int[]{0,0,0};
		angularVelocity_ = new int[]{0,0,0};
		pointerData_ = new int[] {0,0};
		deltaWheel_ = 0;
		buttons_ = 0;
	}
	/**
	 * The arrays are stored by reference, not copied, so later changes by the caller show through
	 * this event.
	 */
	public BodyFrameMotionReportEvent(int sequenceNumber, int[] linearAcceleration, int[] angularVelocity, int[] pointerDelta, int deltaWheel, int buttons) {
		super(Event.EventType.BODY_FRAME_MOTION_REPORT);
		sequenceNumber_= sequenceNumber;
		linearAcceleration_ = linearAcceleration;
		angularVelocity_ = angularVelocity;
		pointerData_ = pointerDelta;
		deltaWheel_ = deltaWheel;
		buttons_ = buttons;
	}
	
	public BodyFrameMotionReportEvent(HidInMsg msgIn) {
		super(Event.EventType.BODY_FRAME_MOTION_REPORT);
		setHidInMsg(msgIn);
		// The cast throws ClassCastException unless msgIn is a FreespaceMsgInBodyFrame.
		FreespaceMsgInBodyFrame msg = (FreespaceMsgInBodyFrame)msgIn;
		
		sequenceNumber_= msg.getSequenceNumber();
		linearAcceleration_ = new int[] {msg.getLinearAccelX(), msg.getLinearAccelY(), msg.getLinearAccelZ() };
		angularVelocity_ = new int[] {msg.getAngularVelX(), msg.getAngularVelY(), msg.getAngularVelZ() };
		pointerData_ = new int[] {msg.getDeltaX(), msg.getDeltaY() };
		deltaWheel_ = msg.getDeltaWheel();
		
		// Packs buttons 1..8 into bits 0..7. For example, buttons 1 and 3 pressed gives 1 | 4 = 5.
		int b0 = ((msg.getButton1()) ? 1 : 0)<<0;
		int b1 = ((msg.getButton2()) ? 1 : 0)<<1;
		int b2 = ((msg.getButton3()) ? 1 : 0)<<2;
		int b3 = ((msg.getButton4()) ? 1 : 0)<<3;
		int b4 = ((msg.getButton5()) ? 1 : 0)<<4;
		int b5 = ((msg.getButton6()) ? 1 : 0)<<5;
		int b6 = ((msg.getButton7()) ? 1 : 0)<<6;
		int b7 = ((msg.getButton8()) ? 1 : 0)<<7;
		buttons_ = b0 | b1 | b2 | b3 | b4 | b5 | b6 | b7 ;
	}


	/**
	 * Return the delta wheel value.
	 * @return the delta wheel value
	 */

	public synchronized int getDeltaWheel() {
		return deltaWheel_;
	}

	/**
	 * Set the delta wheel value.
	 * @param deltaWheel
	 */
	public synchronized void setDeltaWheel(int deltaWheel) {
		this.deltaWheel_ = deltaWheel;
	}

	/**
	 * Return the buttons value as a bit mask.
	 * <ol>
     *<li> Bit 0 corresponds to Button 1</li>
	 *<li> Bit 1 corresponds to Button 2</li>
     *<li> Bit 2 corresponds to Button 3</li>
	 *<li> Bit 3 corresponds to Button 4</li>
     *<li> Bit 4 corresponds to Button 5</li>
	 *<li> Bit 5 corresponds to Button 6</li>
     *<li> Bit 6 corresponds to Button 7</li>
	 *<li> Bit 7 corresponds to Button 8</li>
     *</ol>
	 *@return the buttons bit mask
	 */
	public synchronized int getButtons() {
		return buttons_;
	}

	/**
	 * Get the current linear acceleration in G's 
	 * @return linear acceleration vector
	 */

	public synchronized Vector3D getLinearAcceleration() {
		Vector3D acc = new Vector3D(linearAcceleration_[0],linearAcceleration_[1],linearAcceleration_[2] );
		// Raw values are thousandths of a G; for example 1000 becomes 1.0 G.
		acc = acc.scalarMultiply(0.001);
		return acc;
	}
	/**
	 * @return acceleration data in G's * 1000
	 */

	public synchronized int[] getLinearAccelerationRaw() {
		// Returns the internal array itself, so a caller's writes change this event.
		return linearAcceleration_;
	}


	/**
	 * Get the current pointer data. The pointer data is "x, y" offset changes in the range [-2048 ,2048] and capped at both extremes
	 * such that if the real delta is less than -2048, the actual value is fixed at -2048 and  if bigger than 2048, it is fixed at 2048.
	 * <p>
	 * @return pointer data
	 */
	public synchronized Point getPointerData() {
		return new Point(pointerData_[0],pointerData_[1]);
	}

	/**
	 * Get the current pointer data. The pointer data is "x, y" offset changes in the range [-2048 ,2048] and capped at both extremes
	 * such that if the real delta is less than -2048, the actual value is fixed at -2048 and  if bigger than 2048, it is fixed at 2048.
	 * <p>
	 * @return raw pointer data
	 */
	public synchronized int[] getPointerDataRaw() {
		// Returns the internal array itself, not a copy.
		return pointerData_;
	}

	/**
	 * Get the sequence number of the report. The sequence number is an internal counter in the FreeSpace 2.0 device.
	 * It is incremented with each 
	 * pass over the following state machine before the next sensor sample is generated:
	 * <pre><code>
	 * <li>IDLE
	 * <li>INIT
	 * <li>CALIBRATE_X
	 * <li>CALIBRATE_Y
	 * <li>CALIBRATE_Z
	 * <li>ACTIVE
	 * </code></pre>  
	 *
	 * @return Sequence number of the report
	 */
	public synchronized int getSequenceNumber() {
		return sequenceNumber_;
	}

	/**
	 * Get the current angular velocity of the device in rad / s. Each vector element is a signed enumerated value. 
	 * Negative values represent a rotation in the negative direction, positive values represent a rotation in the
	 * positive direction and a 0 value represents no rotation. The range for each axis is from -2048 to +2047. 
	 * Each LSB represents 1/1000 of a rad/s. 
	 * 
	 * @return the current angular velocity vector
	 */
	public synchronized Vector3D getAngularVelocity() {
		Vector3D rs = new Vector3D(angularVelocity_[0], angularVelocity_[1],angularVelocity_[2] );
		// For example, a raw value of 1500 gives 1.5 rad/s.
		rs = rs.scalarMultiply(0.001);

		return rs;
	}
	/**
	 * Get the current angular velocity of the device in degree / s. Each vector element is a signed enumerated value. 
	 * Negative values represent a rotation in the negative direction, positive values represent a rotation in the
	 * positive direction and a 0 value represents no rotation. The range for each axis is from -2048 to +2047. 
	 * Each LSB represents 1/1000 of a rad/s. 
	 * 
	 * @return the current angular velocity vector
	 */
	public synchronized Vector3D getAngularVelocityDegrees() {
		Vector3D rs = new Vector3D(angularVelocity_[0], angularVelocity_[1],angularVelocity_[2] );
		// Converts thousandths of a rad/s to degrees per second; for example 1000 gives about
		// 57.296 deg/s.
		rs = rs.scalarMultiply(0.001 * 180 / Math.PI);

		return rs;
	}
	/**
	 * @return the angular velocity vector in rad per sec * 1000
	 */
	public synchronized int[] getAngularVelocityRaw (){
		// Returns the internal array itself, not a copy.
		return angularVelocity_;
	}



	/**
	 * Not synchronized, but it reads state through the synchronized getters.
	 */
	public String toString() {
		Vector3D linA = getLinearAcceleration();
		Vector3D angV = getAngularVelocity();
		Point dxy = getPointerData();
		DecimalFormat format = new DecimalFormat("#0.000");

		// Prints acceleration in G and angular velocity in rad/s to three decimals, then the
		// button mask and wheel delta as raw integers.
		return "BodyFrameMotionReportEvent: "+sequenceNumber_+", " 
		+"{"+format.format(linA.getX())+", "+format.format(linA.getY())+ ", "+format.format(linA.getZ())
		+"} {"+format.format(angV.getX())+", "+format.format(angV.getY())+", "+format.format(angV.getZ())
		+"} {"+dxy.x+", "+dxy.y +"} "
		+buttons_+", "+deltaWheel_;
	}

}
