package com.cydezo.fsp.hid.hidRoot;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInBodyUserFrame;
import com.cydezo.jfreespace.inreport.HidInMsg;

import java.awt.Point;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;

/**
 * Body/user-frame sample; adds linear position and a four-part angular position to the body-frame
 * fields. Raw getters return copies.
 */
public class  BodyUserFrameMotionReportEvent extends FspHidEvent {
	/**
	 * Never assigned in this class, so getMsg returns null.
	 */
	private byte [] msg_;
	private int sequenceNumber_ = 0 ;
	private int  [] linearAcceleration_ ;
	private int  [] angularVelocity_ ;
	private int  [] linearOffset_ ;
	private int  [] angularOffset_ ;
	private int  [] pointerData_ ;
	private int deltaWheel_;
	private int buttons_;
	
	public BodyUserFrameMotionReportEvent(HidInMsg msgIn) {
		super(Event.EventType.BODY_USER_FRAME_MOTION_REPORT);
		setHidInMsg(msgIn);
		// The cast throws ClassCastException unless msgIn is a FreespaceMsgInBodyUserFrame.
		FreespaceMsgInBodyUserFrame msg = (FreespaceMsgInBodyUserFrame)msgIn;
		
		sequenceNumber_= msg.getSequenceNumber();
		linearAcceleration_ = new int[] {msg.getLinearAccelX(), msg.getLinearAccelY(), msg.getLinearAccelZ() };
		angularVelocity_ = new int[] {msg.getAngularVelX(), msg.getAngularVelY(), msg.getAngularVelZ() };
		pointerData_ = new int[] {msg.getDeltaX(), msg.getDeltaY() };
		deltaWheel_ = msg.getDeltaWheel();
		// Packs buttons 1..8 into bits 0..7. For example, only button 8 pressed gives 128.
		int b0 = ((msg.getButton1()) ? 1 : 0)<<0;
		int b1 = ((msg.getButton2()) ? 1 : 0)<<1;
		int b2 = ((msg.getButton3()) ? 1 : 0)<<2;
		int b3 = ((msg.getButton4()) ? 1 : 0)<<3;
		int b4 = ((msg.getButton5()) ? 1 : 0)<<4;
		int b5 = ((msg.getButton6()) ? 1 : 0)<<5;
		int b6 = ((msg.getButton7()) ? 1 : 0)<<6;
		int b7 = ((msg.getButton8()) ? 1 : 0)<<7;
		buttons_ = b0 | b1 | b2 | b3 | b4 | b5 | b6 | b7 ;
		linearOffset_ = new int[] {msg.getLinearPosX(), msg.getLinearPosY(), msg.getLinearPosZ() };
		// Four quaternion parts in the order A, B, C, D; getAngularPosition passes them to
		// Rotation in that order.
		angularOffset_ = new int[] {msg.getAngularPosA(), msg.getAngularPosB(), msg.getAngularPosC(),msg.getAngularPosD() };
	}

	/**
	 * Return the delta wheel value
	 * @return the delta wheel value
	 */

	public synchronized int getDeltaWheel() {
		return deltaWheel_;
	}

	/**
	 * Set the delta wheel value 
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
		// Raw values are thousandths of a G; for example -250 becomes -0.25 G.
		acc = acc.scalarMultiply(0.001);
		return acc;
	}
	/**
	 * @return acceleration data in G's *1000
	 */

	public synchronized int[] getLinearAccelerationRaw() {
		// A copy is returned so callers cannot change this event's data.
		return linearAcceleration_.clone();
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
		return pointerData_.clone();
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
	 * positive direction and a 0 value represents no rotation. The range for each axis is from -2048 to +2047
	 * Each LSB represents 1/1000  of a rad / s 
	 * @return the current angular velocity vector
	 */
	public synchronized Vector3D getAngularVelocity() {
		Vector3D rs = new Vector3D(angularVelocity_[0], angularVelocity_[1],angularVelocity_[2] );
		// For example, a raw value of -2048 gives -2.048 rad/s.
		rs = rs.scalarMultiply(0.001 );

		return rs;
	}
	/**
	 * Get the current angular velocity of the device in degrees /Sec. Each vector element is a signed enumerated value. 
	 * Negative values represent a rotation in the negative direction, positive values represent a rotation in the
	 * positive direction and a 0 value represents no rotation. The range for each axis is from -2048 to +2047
	 * Each LSB represents 1/1000 of a rad / s 
	 * @return the current angular velocity vector
	 */
	public synchronized Vector3D getAngularVelocityDegrees() {
		Vector3D rs = new Vector3D(angularVelocity_[0], angularVelocity_[1],angularVelocity_[2] );
		// For example, a raw value of 2047 gives about 117.3 deg/s.
		rs = rs.scalarMultiply(0.001 * 180 / Math.PI);

		return rs;
	}
	/**
	 * @return the angular velocity vector in rad per sec * 1000
	 */
	public synchronized int[] getAngularVelocityRaw (){
		return angularVelocity_.clone();
	}
	/**
	 * @return the angular position quaternion data *1000
	 */
	public int[] getAngularPositionRaw() {
		return angularOffset_.clone();
	}
	/**
	 * @return the linear position vector in raw int form* 1000
	 */
	public int[] getLinearPositionRaw() {
		return linearOffset_.clone();
	}
	/**
	 * @return the angular position quaternion
	 */
	public Rotation getAngularPosition() {
		// With true, Rotation normalizes the quaternion, so the 1000x raw scale has no effect.
		// This throws if all four parts are zero.
		return new Rotation(angularOffset_[0], angularOffset_[1],angularOffset_[2], angularOffset_[3], true );
	}
	/**
	 * @return the linear position vector in meters
	 */
	public Vector3D getLinearPosition() {
		Vector3D v = new Vector3D(linearOffset_[0], linearOffset_[1],linearOffset_[2] );
		// Raw values are millimetres; for example 250 becomes 0.25 m.
		v = v.scalarMultiply(0.001 );

		return v;
	}

	@SuppressWarnings("unused")
	@Deprecated
    public byte[] getMsg(){
		return msg_;
	}

}
