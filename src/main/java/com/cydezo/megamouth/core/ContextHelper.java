package com.cydezo.megamouth.core;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.BridgeEventUpstream;
import com.cydezo.cyclone.fsm.FsmContextInterface;

/**
 * Static helpers over an FSM context. The "default context" flag switches between one device per
 * bridge and a collection addressed by bridge source.
 */
public class ContextHelper
{
    private final static String DEFAULT_CONTEXT = "ContextHelper.DEFAULT_CONTEXT";

    private ContextHelper()
    {
    }
    
    /**
     * Determine if context holds only one device per bridge
     * 
     * @param context
     * @return true if there is only one device per bridge; false otherwise
     */
    public static boolean isDefaultContext( FsmContextInterface context )
    {
        Object obj = context.getObject( DEFAULT_CONTEXT );
        // An absent flag reads as false, so a fresh context is never a default context.
        return ( obj == null) ? false: (Boolean)obj;
    }
    
    /**
     * Returns the flag value held before this call, so a caller can restore it afterwards.
     */
    public static boolean setDefaultContext( FsmContextInterface context, boolean value )
    {
        boolean returnValue = isDefaultContext( context );
        context.putObject( DEFAULT_CONTEXT, value );
        return returnValue;
    }
    
    public static DeviceUnderTest getSourceDevice( FsmContextInterface context, Event event )
    {
        if( isDefaultContext( context ) )
        {
            // In a default context upstream bridge events yield null; every other event belongs to
            // the single default device.
            return ( event.getType() == Event.EventType.BRIDGE_EVENT_UPSTREAM ) ? null: getDefaultDevice( context );
        }

        if( event.getType() != Event.EventType.BRIDGE_EVENT_UPSTREAM )
        {
            return null;
        }

        // Outside a default context only upstream bridge events carry a source, which is used as
        // the key into the device collection.
        BridgeEventUpstream beu = (BridgeEventUpstream)event;
        DeviceUnderTestCollection devices = (DeviceUnderTestCollection)context.getObject( "deviceUnderTestCollection" );
        return devices.get( beu.getSource() );
    }
    
    public static Event getSourceEvent( FsmContextInterface context, Event event )
    {
        if( isDefaultContext( context ) )
        {
            return event;
        }
        // Outside a default context the inner event is unwrapped from the bridge envelope; other
        // event types give null.
        return ( event.getType() != Event.EventType.BRIDGE_EVENT_UPSTREAM ) ? null: ((BridgeEventUpstream)event).getEvent();        
    }
    
    /*
     * Get the default device for this context: the first device in the
     * context's device collection.
     * <p>
     * A default device can be used as a stand-in for a collection of devices.
     * This method may be used to be explicit about using the default device.
     * 
     * @param context
     * 
     * @return DeviceUnderTest - the default device
     */
    public static DeviceUnderTest getDefaultDevice( FsmContextInterface context )
    {
        // Throws if the collection is empty, and fails on null if the collection object is missing
        // from the context.
        return ((DeviceUnderTestCollection) context.getObject( "deviceUnderTestCollection" )).values().iterator().next();
    }

    /**
     * Set the default device for a context that holds only one device per bridge
     * 
     * @param context
     * @param device
     */
    public static void setDefaultDevice( FsmContextInterface context, DeviceUnderTest device )
    {
        // The flag is set before the collection is replaced, so the collection ends up holding
        // exactly this one device.
        setDefaultContext( context, true );
        DeviceUnderTestCollection devices = (DeviceUnderTestCollection)context.getObject( "deviceUnderTestCollection" );
        devices.clear();
        devices.put( device.getHandle(), device );
    }

    public static void clearDefaultDevice( FsmContextInterface context )
    {
        ((DeviceUnderTestCollection)context.getObject( "deviceUnderTestCollection" )).clear();
        // The collection is emptied first and the flag cleared after, the reverse of
        // setDefaultDevice.
        setDefaultContext( context, false );
    }
    
}
