package com.cydezo.fsp.jfreespaceAccess;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.jfreespace.Device;

/**
 * 
 * This event is used to communicate the arrival or removal of a Freespace
 * device to interested parties.
 * 
 * @see JFreespaceDiscoverySupplier
 * 
 */
public class FreespaceDeviceDiscoveryEvent extends Event
{
	/** Enumeration for the types of events this class may represent. */
	static public enum DiscoveryType
	{
		/**
		 * INSERTED reports a device arriving; REMOVED reports one leaving.
		 */
		INSERTED,
		REMOVED
	}

	/** Indicates whether this is an insert or remove event. */
	private final DiscoveryType	type_;
	/** The device for which this event pertains. */
	private final Device		device_;

	/**
	 * Create a new instance.
	 * 
	 * @param device the device for which this event pertains
	 * @param type the type of event this will represent
	 */
	public FreespaceDeviceDiscoveryEvent( Device device, DiscoveryType type )
	{
		// type and device are not checked; a null device makes toString throw
		// NullPointerException.
		super( Event.EventType.FREESPACE_DEVICE_DISCOVERY );
		type_ = type;
		device_ = device;
	}
	
	/**
	 * Get the type of the event this represents.
	 * @return the discovery type for this event
	 */
	public DiscoveryType getDiscoveryType()
	{
		return type_;
	}

	/**
	 * Get the device for which this event pertains.
	 * @return the Device for this event
	 */
	public Device getDevice()
	{
		return device_;
	}

	/**
	 * Build and return a string representation of this event for
	 * diagnostic purposes.
	 * @return the string representation of this event
	 */
	@Override
	public String toString() 
	{
		// The output looks like "DeviceDiscoveryEvent (INSERTED,<device>)".
		StringBuffer buf = new StringBuffer();
		buf.append("DeviceDiscoveryEvent (");
		buf.append( type_.toString() );
		buf.append( "," );
		buf.append( device_.toString() );
		buf.append( ")" );
		return buf.toString();
	}
}
