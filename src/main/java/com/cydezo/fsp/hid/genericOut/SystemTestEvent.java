/*
 * Abstract base for system-test events that defines enums for test mode, stream and report
 * choices; subclasses pass their own event type through the protected constructor.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;

public abstract class SystemTestEvent extends Event
{
	public enum MODE
	{
		RF_USB((byte)0x0),
		USB((byte)0x2),
		INTERLEAVED((byte)0x4),
		STREAM((byte)0x6);

		private byte mode_;
		MODE(byte m)
		{
			mode_ = m;
		}

		protected byte getEncoding()
		{
			return mode_;
		}
	}

	public enum STREAM
	{
		MOUSE,
		VENDOR,
		CE,
		KEYBOARD
	}

	public enum REPORT
	{
		M,
		V,
		C,
		K
	}

	protected SystemTestEvent(Event.EventType evt)
	{
		super(evt);
	}
}
