/*
 * Tells the multichannel framework which event types this downstream channel processor wants, by
 * overriding getImplementorEventsDesired to return one fixed list of device responses, status
 * reports and input events. The DownstreamChannelProcessor base class decides how that list is
 * used.
 */
package com.cydezo.fsp.jfreespaceAccess;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.multichannel.DownstreamChannelProcessor;

public class JFreespaceDownstreamChannelProcessor extends DownstreamChannelProcessor
{
	private static final Event.EventType[] EVENTS_DESIRED =
	new Event.EventType[]
		{
			Event.EventType.ALWAYS_ON_MESSAGE,
			Event.EventType.BATTERY_LEVEL_EVENT,
			Event.EventType.BODY_FRAME_MOTION_REPORT,
			Event.EventType.BOOTLOADER_USB_RESPONSE,
			Event.EventType.IM_BL_DAEMON_RESPONSE,
			Event.EventType.DEBUG_MESSAGE_RECEIVE,
			Event.EventType.FACT_TEST_DONGLE_STATUS,
			Event.EventType.FACTORY_TEST_DONGLE_CRC_ERROR,
			Event.EventType.FC_SVC_RESP,
			Event.EventType.FRS_MANAGER_RSP,
			Event.EventType.GENERIC_IN_BUTTON_TEST_MODE_RESPONSE,
			Event.EventType.GENERIC_IN_DATA_MODE_RESPONSE,
			Event.EventType.GENERIC_IN_DATA_MODE_CONTROL_RESPONSE_V2,
			Event.EventType.GENERIC_IN_DFU_STATUS_RESPONSE,
			Event.EventType.HID_DEVICE_IDENTIFICATION,
			Event.EventType.MOUSE_BUTTON,
			Event.EventType.MOUSE_SCROLL_WHEEL,
			Event.EventType.PACKET_ERROR_RATE_TEST_RESULT,
			Event.EventType.PROPERTY_CHANGE_GLOBAL_EVENT,
			Event.EventType.RF_NET_ID,
			Event.EventType.GENERIC_IN_FSP_AUTHENTICATION
		};


    /**
     * Every call returns the same shared static array, so a caller that writes into it changes
     * what all later calls see.
     */
    @Override
	protected Event.EventType[] getImplementorEventsDesired()
	{
		return EVENTS_DESIRED;
	}
}
