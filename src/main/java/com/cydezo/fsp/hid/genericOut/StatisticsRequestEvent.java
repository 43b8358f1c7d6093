/*
 * Builds an outgoing statistics request event. The two-argument constructor fills a
 * FreespaceMsgOutStatisticsRequest from a Devices constant and a Types constant, then attaches it
 * with setHidOutMsg. The no-argument constructor sets only the event type. Devices pairs a device
 * code with a destination code, Types holds a type code, and each enum maps a raw int back to a
 * constant by a linear search.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutStatisticsRequest;

public class StatisticsRequestEvent extends FspHidEvent
{
	public static enum Devices
    {
        DONGLE(0,1),
        HANDHELD(1,4),
        UNRECOGNIZED(-1, -1);

		private int device_;
        private int dest_;

		Devices(int device, int dest)
		{
			device_ = device;
            dest_ = dest;
        }

		public int getDevice()
		{
			return device_;
        }

        public int getDest()
        {
            return dest_;
        }

		/**
		 * Scans values() in declaration order. A code with no match, such as 7, yields
		 * UNRECOGNIZED, and so does -1, because -1 is UNRECOGNIZED's own device code.
		 */
		public static Devices getEnum(int device)
		{
			for (Devices d : Devices.values())
			{
				if (device == d.getDevice()) return d;
			}

			return UNRECOGNIZED;
		}
    };

    public static enum Types
    {
        TYPE_STACK(0x00),
        TYPE_PANIC(0x01),
        TYPE_USB_OVERWRITES(0x02),
        UNRECOGNIZED(-1),
        /**
         * getEnum(-2) returns TYPE_WATCHDOG, since -2 differs from UNRECOGNIZED's -1. All five
         * codes are distinct, so placing it after UNRECOGNIZED does not change lookup.
         */
        TYPE_WATCHDOG(-2);

		private int type_;

		Types(int type)
		{
			type_ = type;
        }

		public int getType()
		{
			return type_;
        }

		public static Types getEnum(int type)
		{
			for (Types t : Types.values())
			{
				if (type == t.getType()) return t;
			}

			return UNRECOGNIZED;
		}
    };

    /**
     * No outgoing message is built here; only the event type is set.
     */
    public StatisticsRequestEvent()
    {
        super(Event.EventType.GENERIC_OUT_STATISTICS_REQUEST);
    }

    public StatisticsRequestEvent(Devices device, Types type)
    {
        super(Event.EventType.GENERIC_OUT_STATISTICS_REQUEST);
        FreespaceMsgOutStatisticsRequest msg = new FreespaceMsgOutStatisticsRequest();
        // Device and destination both come from the Devices constant, so HANDHELD sends device 1
        // to destination 4.
        msg.setType(type.getType());
        msg.setDevice(device.getDevice());
        msg.setDest(device.getDest());
        setHidOutMsg(msg);
	}

	@Override
	public String toString()
	{
		return "StatisticsRequestEvent:";
    }
};
