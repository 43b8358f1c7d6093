package com.cydezo.fsp.jfreespaceAccess;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushSupplier;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.jfreespace.Device;
import com.cydezo.jfreespace.Discovery;
import com.cydezo.jfreespace.DiscoveryListenerInterface;

import java.beans.PropertyChangeEvent;

/**
 * 
 * This event channel supplier generates events for the discovery
 * of Freespace devices to its linked consumer.
 * 
 * It passes along to its consumer the insertions and removals reported
 * by the jfreespace Discovery singleton, together with the number of
 * detected devices.
 * 
 * @see FreespaceDeviceDiscoveryEvent
 * @see DiscoveryListenerInterface
 * 
 */
public class JFreespaceDiscoverySupplier
	implements PushSupplier, DiscoveryListenerInterface
{
	/** An array of the event types this class will supply. */
	private static final Event.EventType[] EVENTS_SUPPLIED = new Event.EventType[] {
		Event.EventType.FREESPACE_DEVICE_DISCOVERY
	};

	/** The consumer to which this supplier is linked. */
	private PushConsumer consumer_ = null;
	
	/**
	 * Create a new instance.
	 */
	public JFreespaceDiscoverySupplier()
	{		
	}

	// **********************************************************
	// Interface PushSupplier implementation
	
	/**
	 * This supplier always supplies the same type of events, so return
	 * the static array of event types.
	 * 
	 * @return this supplier's supplied event types
	 */
	@Override
	public Event.EventType[] getEventsSupplied()
	{
		return EVENTS_SUPPLIED;
	}

	/**
	 * Link a consumer to this supplier.
	 * Only one consumer is kept; linking replaces any previous one.
	 * 
	 * @param consumer the consumer to link to
	 */
	@Override
	public void link( PushConsumer consumer )
	{
		// The consumer is set before the count is pushed and before registering, so the first
		// "detected" value reaches the new consumer.
		consumer_ = consumer;
		updateStatistics();
		Discovery instance = Discovery.getInstance();
		// Repeated links register this supplier again with Discovery without removing it first.
		instance.addListener( this );
	}

	/**
	 * Unlink from the currently linked consumer.
	 */
	@Override
	public void unlink()
	{
		// Clearing the consumer first makes any callback still arriving return early instead of
		// pushing.
		consumer_ = null;
		Discovery instance = Discovery.getInstance();
		instance.removeListener( this );
	}

	// **********************************************************
	// Property change handling
	
	@Override
	public void propertyChange( PropertyChangeEvent evt )
	{
		// Nothing to do - this supplier ignores property change events.
	}

	// **********************************************************

	/**
	 * Push the current number of detected devices to the consumer
	 * as a "detected" property change.
	 */
	private void	updateStatistics()
	{
		if( consumer_ == null )
			return;
		
		// The old value is null, so every push is reported as a change, even when the count is
		// unchanged.
		PropertyChangeRoutable event =
			new PropertyChangeRoutable( this, "detected",
			                            null, Integer.valueOf( Discovery.getInstance().getDevices().size() ) );
		consumer_.push( event );
	}

	// **********************************************************
	// Interface DiscoveryListenerInterface implementation

	/**
	 * DiscoveryListenerInterface implementation.
	 * 
	 * Pushes a FreespaceDeviceDiscoveryEvent of type INSERTED to the
	 * consumer, then updates statistics.
	 * 
	 * @param	device the device that was inserted
	 */
	public void freespaceDeviceInserted( Device device )
	{
		// Discovery callbacks that arrive while unlinked are dropped, not queued.
		if( consumer_ == null )
			return;
		
		FreespaceDeviceDiscoveryEvent event;
		event = new FreespaceDeviceDiscoveryEvent( device, FreespaceDeviceDiscoveryEvent.DiscoveryType.INSERTED );
		consumer_.push( event );
		// The count is pushed after the discovery event, so consumers see the device change before
		// the new total.
		updateStatistics();
	}

	/**
	 * DiscoveryListenerInterface implementation.
	 * 
	 * Pushes a FreespaceDeviceDiscoveryEvent of type REMOVED to the
	 * consumer, then updates statistics.
	 * 
	 * @param	device the device that was removed
	 */
	public void freespaceDeviceRemoved( Device device )
	{
		if( consumer_ == null )
			return;
		
		FreespaceDeviceDiscoveryEvent event;
		event = new FreespaceDeviceDiscoveryEvent( device, FreespaceDeviceDiscoveryEvent.DiscoveryType.REMOVED );
		consumer_.push( event );
		updateStatistics();
	}
}
