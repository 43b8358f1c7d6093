/*
 * Base class for one per-device child channel. channelInitialize builds a private
 * EventChannelManager from a named XmlConfig, subscribes this object to that channel, routes a
 * "downstreamDevice" property carrying the device handle, and starts the manager. Events from the
 * coordinator enter through parentPush and go to the consumer given to link. Events pushed to this
 * object from its own channel go back to the coordinator through childPush, tagged with the device
 * handle. channelFinalize closes the manager and asks the coordinator to drop this handle.
 */
package com.cydezo.cyclone.multichannel;

import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventChannelManager.XmlConfig;
import com.cydezo.cyclone.eventChannelManager.XmlParser;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.events.BridgeEventUpstream;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;

public abstract class DownstreamChannelProcessor implements DownstreamChannelInterface
{
    public static final String DEVICE_PROPERTY = "downstreamDevice";
    
    /**
     * BRIDGE_EVENT_UPSTREAM is always requested; subclasses only add to it through
     * getImplementorEventsDesired.
     */
    private static final Event.EventType[] EVENTS_DESIRED = {
            Event.EventType.BRIDGE_EVENT_UPSTREAM,
    };
    /**
     * Every event type is supplied, so anything the coordinator forwards may be pushed into the
     * child channel.
     */
    private static final Event.EventType[] EVENTS_SUPPLIED = Event.EventType
            .values();
    private static Logger log_ = Logger.getLogger(DownstreamChannelProcessor.class
            .getName());

    private String deviceGroup_ = null;
    private MultichannelCoordinator parent_;
    private String name_;
    private EventChannelManager manager_ = null;

    private PushConsumer consumer_ = null;

    @Override
    public void push(Event event)
    {
        // A BRIDGE_EVENT_UPSTREAM is unwrapped so that only its payload goes up; childPush then
        // wraps it again with this child's name_, giving one wrapper rather than two.
        switch (event.getType())
        {
        case BRIDGE_EVENT_UPSTREAM:
            BridgeEventUpstream beu = (BridgeEventUpstream) event;
            parent_.childPush(beu.getEvent(), name_);
            break;
        default:
            parent_.childPush(event, name_);
            break;
        }
    }

    @Override
    public void parentPush(Event event)
    {
        // Before link, or after unlink, events from the coordinator are logged and dropped.
        if (consumer_ != null)
            consumer_.push(event);
        else
            log_.info("Drop event due to null pointer exception: " + event);
    }

    @Override
    public final Event.EventType[] getEventsDesired()
    {
        // The base type comes first; a subclass returning {X} gives {BRIDGE_EVENT_UPSTREAM, X}.
        return (Event.EventType[]) ArrayUtils.addAll(EVENTS_DESIRED,
                getImplementorEventsDesired());
    }

    protected abstract Event.EventType[] getImplementorEventsDesired();

    @Override
    public Event.EventType[] getEventsSupplied()
    {
        return EVENTS_SUPPLIED;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {

    }

    @Override
    public void link(PushConsumer consumer)
    {
        this.consumer_ = consumer;
    }

    @Override
    public void unlink()
    {
        consumer_ = null;
    }

    @Override
    public void channelInitialize(MultichannelCoordinator parent,
            String deviceHandle, String deviceGroup, XmlParser parser,
            String configName)
    {
        parent_ = parent;
        name_ = deviceHandle;
        this.deviceGroup_ = deviceGroup;
        // configName selects one entry of the parser's config map; the coordinator passes its
        // childConfig property here.
        XmlConfig config = parser.getConfigs().get(configName);
        manager_ = new EventChannelManager(false);
        manager_.instantiate(config, parser);
        EventChannel eventChannel = manager_.getEventChannel();
        // Steps run in the order instantiate, subscribe, enable defaults, queue the device route,
        // start.
        eventChannel.subscribeObject(this);
        manager_.enableDefaults();
        manager_.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The device handle is the new value and deviceGroup_ is passed as the fifth
                // argument.
                manager_.route(new PropertyChangeRoutable(this,
                        DEVICE_PROPERTY, null, name_, deviceGroup_));
            }
        });
        manager_.start();
    }

    @Override
    public void channelFinalize()
    {
        // With no linked consumer this returns at once and leaves the manager open. Otherwise the
        // coordinator's handleChildCloseRequest removes this handle and resyncs its children.
        if (consumer_ == null)
            return;
        manager_.close(false);
        manager_ = null;
        parent_.handleChildCloseRequest(name_);
        parent_ = null;
    }
}
