/*
 * Builds a reorientation request addressed by the target's destination. It carries commit and
 * select flags and two quaternion parameters, all passed through unchanged.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutReorientationRequest;

public class ReorientationRequestEvent extends FspHidEvent
{	
	public ReorientationRequestEvent(HCommTarget target, boolean commit, boolean select, int q1, int q2)
	{
		super(Event.EventType.GENERIC_OUT_REORIENTATION_REQUEST);
		
		FreespaceMsgOutReorientationRequest msg = new FreespaceMsgOutReorientationRequest();
		msg.setCommit(commit);
		msg.setSelect(select);
		msg.setQuaternionParameter1(q1);
		msg.setQuaternionParameter2(q2);
		// The target must be non-null; it is read only after the other fields are set.
		msg.setDest(target.getDest());
		setHidOutMsg(msg);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + ":";
	}
}
