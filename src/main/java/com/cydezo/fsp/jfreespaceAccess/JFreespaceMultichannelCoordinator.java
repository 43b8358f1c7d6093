package com.cydezo.fsp.jfreespaceAccess;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.multichannel.MultichannelCoordinator;
import com.cydezo.jfreespace.Device;
import com.cydezo.jfreespace.DeviceFilter;
import com.cydezo.jfreespace.DeviceFilterInterface;
import com.cydezo.jfreespace.Discovery;

import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * MultichannelCoordinator for Freespace devices found through the jfreespace
 * Discovery singleton. Device discovery events and changes of the "filter"
 * property cause the child event channels to be updated; the device handles
 * are the string forms of the currently discovered devices that pass the filter.
 * 
 */
public class JFreespaceMultichannelCoordinator extends MultichannelCoordinator
{
	/**
	 * An array of the event types we accept from the consumer side of
	 * the event channel.
	 */
	private static final Event.EventType[] EVENTS_DESIRED = new Event.EventType[] {
		Event.EventType.TEST_STATUS,
		Event.EventType.MANUAL_POSITION,
		Event.EventType.TEST_POSITION,
		Event.EventType.SYSTEM_TICK,
		Event.EventType.FREESPACE_DEVICE_DISCOVERY
	};

	/**
	 * Null until a "filter" property arrives; the device list is then fetched with a null filter.
	 */
	private DeviceFilterInterface filter_ = null;

	/**
	 * Create a new instance and initialize the Discovery service.
	 */
	public JFreespaceMultichannelCoordinator()
	{
		// Watch the Discovery service for devices coming and going
		Discovery.getInstance().initialize();
	}

	// **********************************************************

	/**
	 * Handle an event pushed from a supplier.
	 * Device discovery events update the child event channels; all other
	 * events are handed to the base class.
	 * 
	 * @param event
	 *                the event to process
	 */
	@Override
    public void push(Event event)
	{
		switch( event.getType() )
		{
			case FREESPACE_DEVICE_DISCOVERY:
			{
				// The event contents are ignored; the channels are rebuilt from the current device
				// list, so duplicate events do no harm.
				updateChildEventChannels();
				break;
			}

			default:
				super.push( event );
				break;
		}
	}

	/**
	 * PropertyChangeListener implementation.
	 * A change of the "filter" property replaces the device filter and
	 * updates the child event channels; other properties go to the base class.
	 * @param	evt - the PropertyChangeEvent that was handed to us. 
	 */
	@Override
	public void propertyChange( PropertyChangeEvent evt )
	{
		// Handle filter
		if(evt.getPropertyName().equals("filter"))
		{
			// A non-String new value throws ClassCastException, and a null property name makes the
			// equals call throw.
			filter_ = new DeviceFilter((String)evt.getNewValue());
			updateChildEventChannels();
		}
		else super.propertyChange(evt);
	}
	
	// **********************************************************

	/**
	 * Returns the events desired as seen from the consumer side of the
	 * event channel.
	 * 
	 * @return the desired event types
	 */
	@Override
	protected Event.EventType[] getImplementorEventsDesired()
	{
		return EVENTS_DESIRED;
	}

	/**
	 * Uses the Discovery class to enumerate the currently attached devices
	 * that pass the filter and returns a handle for each of them.
	 * 
	 * @return a set of the device handles
	 */
	@Override
	protected Set<String> getDeviceHandles()
	{
		// Handles are the string forms of the devices, so two devices with the same string form
		// collapse into one handle.
		Set<String> serials = new HashSet<>();
		for( Device dev : Discovery.getInstance().getDevices( filter_ ) )
		{
			serials.add( dev.toString() );
		}
		return serials;
	}
}
