/*
 * Holds one user-frame position report: the sequence number, a three-component linear offset, a
 * four-component angular offset, pointer deltas, the wheel delta and a packed button byte. It is
 * always typed USER_FRAME_POSITION_REPORT. It can be built with zeros, from explicit values, or
 * from a HidInMsg that must be a FreespaceMsgInUserFrame, whose fields are copied and whose eight
 * button flags become bits 0-7. The raw getters return the stored arrays, and the other getters
 * convert them to a normalized Rotation, a Vector3D scaled by 0.001 and a Point, which toString
 * then prints.
 */
package com.cydezo.fsp.hid.hidRoot;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInUserFrame;
import com.cydezo.jfreespace.inreport.HidInMsg;

import java.awt.Point;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;

public class UserFramePositionReportEvent extends FspHidEvent
{
	private int				sequenceNumber_ = 0;
	private int[]			linearOffset_;		// x, y, z
	private int[]			angularOffset_;		// quaternion components
	private int[]			pointerData_;		// delta x, delta y
	private int				deltaWheel_;
	private int				buttons_;			// 8 button flags
	/**
	 * Set only by the seven-argument constructor; every other constructor leaves it null.
	 */
	private	byte[]			msg_;				// Raw message data

	public UserFramePositionReportEvent()
	{
		super( Event.EventType.USER_FRAME_POSITION_REPORT );
		sequenceNumber_ = 0;
		linearOffset_ = new int[] { 0, 0, 0 };
		angularOffset_ = new int[] { 0, 0, 0, 0 };
		pointerData_ = new int[] { 0, 0};
		deltaWheel_ = 0;
		buttons_ = 0;
		msg_ = null;
	}

	/**
	 * The arrays are stored by reference, not copied, so later changes by the caller show through
	 * the raw getters and the converted values.
	 */
	public UserFramePositionReportEvent( int sequenceNumber,
	                                     int[] linearOffset, int[] angularOffset, int[] pointerData,
										 int deltaWheel, int buttons,
										 byte[] msg )
	{
		super( Event.EventType.USER_FRAME_POSITION_REPORT );
		
		sequenceNumber_ = sequenceNumber;
		linearOffset_ = linearOffset;
		angularOffset_ = angularOffset;
		pointerData_ = pointerData;
		deltaWheel_ = deltaWheel;
		buttons_ = buttons;
		msg_ = msg;
	}

	public UserFramePositionReportEvent( int sequenceNumber,
										 int[] linearOffset, int[] angularOffset, int[] pointerData,
										 int deltaWheel, int buttons )
	{
		super( Event.EventType.USER_FRAME_POSITION_REPORT );
		
		sequenceNumber_ = sequenceNumber;
		linearOffset_ = linearOffset;
		angularOffset_ = angularOffset;
		pointerData_ = pointerData;
		deltaWheel_ = deltaWheel;
		buttons_ = buttons;
		msg_ = null;
	}

	public UserFramePositionReportEvent( HidInMsg msgIn )
	{
		super( Event.EventType.USER_FRAME_POSITION_REPORT );
		setHidInMsg( msgIn );
		// The cast throws ClassCastException for any other HidInMsg subtype, after setHidInMsg has
		// already run.
		FreespaceMsgInUserFrame msg = (FreespaceMsgInUserFrame)msgIn;
		sequenceNumber_ = msg.getSequenceNumber();
		linearOffset_ = new int[] { msg.getLinearPosX(), msg.getLinearPosY(), msg.getLinearPosZ() };
		angularOffset_ = new int[] { msg.getAngularPosA(), msg.getAngularPosB(), msg.getAngularPosC(), msg.getAngularPosD() };
		pointerData_ = new int[] { msg.getDeltaX(), msg.getDeltaY() };
		deltaWheel_ = msg.getDeltaWheel();
		
		// Pack button flags.
		int b1 = (msg.getButton1() ? 0x01 : 0x00) << 0;
		int b2 = (msg.getButton2() ? 0x01 : 0x00) << 1;
		int b3 = (msg.getButton3() ? 0x01 : 0x00) << 2;
		int b4 = (msg.getButton4() ? 0x01 : 0x00) << 3;
		int b5 = (msg.getButton5() ? 0x01 : 0x00) << 4;
		int b6 = (msg.getButton6() ? 0x01 : 0x00) << 5;
		int b7 = (msg.getButton7() ? 0x01 : 0x00) << 6;
		int b8 = (msg.getButton8() ? 0x01 : 0x00) << 7;
		// For example, buttons 1 and 3 pressed with the rest released give 0x01|0x04 = 0x05.
		buttons_ = b8|b7|b6|b5|b4|b3|b2|b1;
		msg_ = null;
	}

	public synchronized int getDeltaWheel()
	{
		return deltaWheel_;
	}
	
	public synchronized int getButtons()
	{
		return buttons_;
	}
	
	/**
	 * Returns the internal array itself, so writing to it changes this event.
	 */
	public int[] getAngularOffsetRaw()
	{
		return angularOffset_;
	}
	
	public int[] getLinearOffsetRaw()
	{
		return linearOffset_;
	}
	
	public Rotation getAngularOffset()
	{
		// Passing true makes Rotation normalize the four components, so integer values of any
		// scale give a unit quaternion; for example, (2, 0, 0, 0) becomes the identity (1, 0, 0,
		// 0).
		Rotation q =
			new Rotation( angularOffset_[0],
			              angularOffset_[1],
			              angularOffset_[2],
			              angularOffset_[3], true );
		return q;
	}

	public Vector3D getLinearOffset()
	{
		// For example, a stored offset of (1500, 0, -250) becomes (1.5, 0.0, -0.25).
		Vector3D v =
			new Vector3D( linearOffset_[0],
			              linearOffset_[1],
			              linearOffset_[2] );
		// linearOffset_[] are given in mm, so scale to meters.
		return v.scalarMultiply( 0.001 );
	}

	public Point getPointerData() {
		return new Point( pointerData_[0], pointerData_[1] );
	}

	
	public int[] getPointerDataRaw()
	{
		return pointerData_;
	}
	
	public int getSequenceNumber()
	{
		return sequenceNumber_;
	}
	
	@Deprecated
	public byte[] getMsg()
	{
		// Returns null unless the seven-argument constructor supplied the bytes.
		return msg_;
	}
	
	@Override
	public String  toString()
	{
		// The printed linear values are the scaled ones and the angular values are the normalized
		// quaternion, not the raw stored integers.
		Vector3D linP = getLinearOffset();
		Rotation angP = getAngularOffset();
		Point    xy = getPointerData();
		return new StringBuilder().append("UserFramePositionReportEvent: ")
				.append(sequenceNumber_).append(" ").append(buttons_)
				.append(" ").append(deltaWheel_).append(" ")
				.append("(").append(linP.getX()).append(", ")
				.append(linP.getY()).append(", ").append(linP.getZ())
				.append(") ").append("(").append(angP.getQ0()).append(", ")
				.append(angP.getQ1()).append(", ").append(angP.getQ2())
				.append(", ").append(angP.getQ3()).append(") ")
				.append("(").append(xy.x).append(", ").append(xy.y).append(")")
				.toString();
	}
}
