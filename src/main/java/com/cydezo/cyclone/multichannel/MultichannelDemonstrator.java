/*
 * Turns the "logXml" property into a downstream bridge command. It sends a BridgeEventDownstream
 * with bridge id 0 and no target, whose payload is a PropertyChangeRoutable setting "__enable__"
 * to "true" or "false" with "XmlSensorLogger" as its fifth argument. A coordinator whose bridgeId_
 * is 0 broadcasts that payload to all of its children. The class desires no events, and push does
 * nothing.
 */
package com.cydezo.cyclone.multichannel;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.BridgeEventDownstream;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;

public class MultichannelDemonstrator implements PushProcessor
{
    private static final Event.EventType[] EVENTS_DESIRED = new Event.EventType[] {
    };
    private static final Event.EventType[] EVENTS_SUPPLIED = new Event.EventType[] { Event.EventType.BRIDGE_EVENT_DOWNSTREAM };

    private PushConsumer consumer_ = null;

    @Override
    public Event.EventType[] getEventsDesired()
    {
        return EVENTS_DESIRED;
    }

    @Override
    public Event.EventType[] getEventsSupplied()
    {
        return EVENTS_SUPPLIED;
    }

    @Override
    public void push(Event event)
    {
    }

    @Override
    public void link(PushConsumer consumer)
    {
        consumer_ = consumer;
    }
    
    @Override
    public void unlink()
    {
        consumer_ = null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("logXml"))
        {
            PropertyChangeRoutable msg;
            // The comparison ignores case, so "TRUE" enables and any other value disables.
            if (evt.getNewValue().toString()
                    .equalsIgnoreCase("true"))
                msg = new PropertyChangeRoutable(this, "__enable__",
                        null, "true", "XmlSensorLogger");
            else
                msg = new PropertyChangeRoutable(this, "__enable__",
                        null, "false", "XmlSensorLogger");

            // A null target and id 0 mean a coordinator with id 0 broadcasts the payload to every
            // child.
            BridgeEventDownstream evtOut = new BridgeEventDownstream(
                    msg, null, 0);
            sendEvent(evtOut);
        }
    }

    private void sendEvent(Event event)
    {
        // Events are dropped silently while nothing is linked.
        if (consumer_ != null)
            consumer_.push(event);
    }
}
