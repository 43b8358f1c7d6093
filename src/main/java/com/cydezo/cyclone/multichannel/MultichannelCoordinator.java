/*
 * Bridges one parent event channel to a set of per-device child channels, one for each handle that
 * getDeviceHandles returns. link stores the parent consumer and calls updateChildEventChannels.
 * That call creates a processor by its configured name for each new handle and finalizes each
 * handle no longer reported; unlink tears all children down. Going down, push delivers
 * BRIDGE_EVENT_DOWNSTREAM payloads with a matching bridgeId_ to one named child or to all
 * children, and broadcasts other events. Going up, children call childPush.
 * setExtendedTargetProperties and the childConfig, downstreamProcessor, id and devGroup properties
 * must all be set before children are created, since createEventChannel reads them.
 */
package com.cydezo.cyclone.multichannel;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventChannelManager.ExtendedTargetInterface;
import com.cydezo.cyclone.eventChannelManager.XmlParser;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.ApplicationControlEvent;
import com.cydezo.cyclone.events.BridgeEventDownstream;
import com.cydezo.cyclone.events.BridgeEventUpstream;
import com.cydezo.cyclone.events.DownstreamEventChannelStatusEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;

public abstract class MultichannelCoordinator implements PushProcessor,
        PropertyChangeListener, ExtendedTargetInterface
{
    private static final Event.EventType[] EVENTS_DESIRED = {
            Event.EventType.BRIDGE_EVENT_DOWNSTREAM,
    };
    private static final Event.EventType[] EVENTS_SUPPLIED = Event.EventType
            .values();
    private static Logger log_ = Logger.getLogger(MultichannelCoordinator.class
            .getName());

    /**
     * Parent consumer; it is null while unlinked, and every upstream event passes through it in
     * sendEvent.
     */
    private PushConsumer ecParent_;
    /**
     * Insertion order is kept, so broadcasts, status replies and the "children" list follow
     * creation order.
     */
    private LinkedHashMap<String, DownstreamChannelInterface> ecChildren_ = new LinkedHashMap<String, DownstreamChannelInterface>();
    private XmlParser parser_ = null;
    private String childConfigName_ = "Default";
    /**
     * Name looked up through parentManager_.getInstance; it comes from the "downstreamProcessor"
     * property.
     */
    private String downstreamProcessorName_ = "";
    private EventChannelManager parentManager_ = null;
    /**
     * Only BRIDGE_EVENT_DOWNSTREAM events with this id are handled, and every upstream wrapper and
     * status event is stamped with it.
     */
    private int bridgeId_ = 0;
    /**
     * Handle picked in the control panel; "showChild" acts on it.
     */
    private String activeChild_ = "";
    private String deviceGroup_ = "";

    public MultichannelCoordinator()
    {
        log_.info("Constructed");
    }

    @Override
    public void push(Event event)
    {
        switch (event.getType())
        {
        case BRIDGE_EVENT_DOWNSTREAM:
            BridgeEventDownstream evt = (BridgeEventDownstream) event;
            // Bridge events carrying another id are ignored, so each coordinator acts only on its
            // own id.
            if (evt.getBridgeId() != bridgeId_)
                break;
            // A bridge event without payload asks for the status of all children
            if (evt.getEvent() == null)
            {
                statusResponse();
            }
            else if (evt.getTarget() == null)
                broadcastEventToChildren(evt.getEvent());
            else if (ecChildren_.containsKey(evt.getTarget()))
            {
                DownstreamChannelInterface down = ecChildren_
                        .get(evt.getTarget());
                down.parentPush(evt.getEvent());
            }
            else
            {
                log_.warning("Unknown target: " + evt.getTarget());
            }
            break;
        default:
            // Any other event type goes unchanged to every child.
            broadcastEventToChildren(event);
            break;
        }
    }

    private void statusResponse()
    {
        // Sends one ACTIVE status per child in map order, and nothing when there are no children.
        for (Map.Entry<String, DownstreamChannelInterface> e : ecChildren_
                .entrySet())
        {
            DownstreamEventChannelStatusEvent evt = new DownstreamEventChannelStatusEvent(
                    DownstreamEventChannelStatusEvent.StatusType.ACTIVE,
                    bridgeId_, e.getKey(), "");
            sendEvent(evt);
        }
    }

    private void broadcastEventToChildren(Event event)
    {
        for (DownstreamChannelInterface child : ecChildren_.values())
            child.parentPush(event);
    }

    public void childPush(Event event, String source)
    {
        // With no source the event goes up as is; from child "dev1" with bridgeId_ 3 it becomes
        // BridgeEventUpstream(event, "dev1", 3).
        if (source == null || source.isEmpty())
            sendEvent(event);
        else
            sendEvent(new BridgeEventUpstream(event, source, bridgeId_));
    }

    @Override
    public final Event.EventType[] getEventsDesired()
    {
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
        // Names match exactly, and unknown property names are ignored.
        if (evt.getPropertyName().equals("childConfig"))
            childConfigName_ = (String) evt.getNewValue();
        else if (evt.getPropertyName().equals("downstreamProcessor"))
            downstreamProcessorName_ = evt.getNewValue().toString();
        else if (evt.getPropertyName().equals("id"))
            bridgeId_ = Integer.parseInt(evt.getNewValue().toString());
        else if (evt.getPropertyName().equals("children"))
        {
            activeChild_ = ControlPanelComboBox.parsePropertyValue(evt
                    .getNewValue().toString());
            log_.info("Active child set to:\n   " + activeChild_);
        }
        else if (evt.getPropertyName().equals("showChild"))
        {
            // With no child selected, or with a handle no longer in the map, no SHOW request is
            // sent.
            if(activeChild_ == null || activeChild_.isEmpty())
                return;
            log_.info("Display the downstream UI:\n   " + activeChild_);
            DownstreamChannelInterface down = ecChildren_.get(activeChild_);
            if (down != null)
            {
                ApplicationControlEvent ev = new ApplicationControlEvent(
                        ApplicationControlEvent.RequestType.SHOW,
                        ApplicationControlEvent.RequestCause.NORMAL, this);
                down.parentPush(ev);
            }
        }
        else if(evt.getPropertyName().equals("devGroup"))
        {
            deviceGroup_ = (String)evt.getNewValue();
        }
    }

    @Override
    public void setExtendedTargetProperties(EventChannelManager mgr,
            XmlParser parser)
    {
        parentManager_ = mgr;
        parser_ = parser;
    }

    /**
     * A NullPointerException, for example from an unlinked parent, is caught here, and the event
     * is logged and dropped.
     */
    private void sendEvent(Event event)
    {
        try
        {
            ecParent_.push(event);
        }
        catch (NullPointerException ex)
        {
            log_.info("Drop event due to null pointer exception: " + event);
        }
    }

    @Override
    public void link(PushConsumer consumer)
    {
        // A second link while one is held is ignored. Children are built only after ecParent_ is
        // set, because updateChildEventChannels returns early while it is null.
        if (ecParent_ != null)
            return;
        ecParent_ = consumer;
        updateChildEventChannels();
    }

    @Override
    public void unlink()
    {
        if (ecParent_ == null)
            return;
        // Clearing ecParent_ first makes any updateChildEventChannels call reached from a closing
        // child return at once, so that child is not recreated.
        ecParent_ = null;
        while (ecChildren_.size() > 0)
        {
            // The first key is taken again on each pass because destroyEventChannel removes it;
            // removing while iterating the key set would throw ConcurrentModificationException.
            String devName = ecChildren_.keySet().iterator().next();
            destroyEventChannel(devName);
        }
    }

    /**
     * Called from a child's channelFinalize. If getDeviceHandles still reports that handle, the
     * resync creates a new child for it.
     */
    public void handleChildCloseRequest(String deviceHandle)
    {
        ecChildren_.remove(deviceHandle);
        updateChildEventChannels();
    }

    protected void updateChildEventChannels()
    {
        if (ecParent_ == null)
            return;
        Set<String> deviceHandles = getDeviceHandles();
        // Stale handles are collected first and destroyed afterwards, so the map is not changed
        // while its key set is iterated.
        ArrayList<String> deviceList = new ArrayList<String>();
        for (String devName : ecChildren_.keySet())
        {
            if (!deviceHandles.contains(devName))
                deviceList.add(devName);
        }
        for (String destroyDevice: deviceList)
        {
            destroyEventChannel(destroyDevice);
        }

        for (String handle : deviceHandles)
        {
            if (!ecChildren_.keySet().contains(handle))
            {
                createEventChannel(handle);
            }
        }
        // childCount carries the size as text; for children dev1 and dev2 it is "2".
        sendEvent(new PropertyChangeRoutable(this, "childCount", null, Integer
                .toString(ecChildren_.size())));
        Object[] array = ecChildren_.keySet().toArray();
        String cfgString = ControlPanelComboBox.generatePropertyString(array);
        // activeChild_ is reset to whatever is parsed from the new list, dropping the earlier
        // selection.
        activeChild_ = ControlPanelComboBox.parsePropertyValue(cfgString);
        sendEvent(new PropertyChangeRoutable(this, "children", null, cfgString));
    }

    protected abstract Set<String> getDeviceHandles();

    private void destroyEventChannel(String hidDeviceName)
    {
        if (!ecChildren_.containsKey(hidDeviceName))
            return;
        // DESTROYED is announced before the child is finalized. The removal afterwards covers a
        // child whose channelFinalize returned without calling handleChildCloseRequest.
        DownstreamEventChannelStatusEvent evt = new DownstreamEventChannelStatusEvent(
                DownstreamEventChannelStatusEvent.StatusType.DESTROYED,
                bridgeId_, hidDeviceName, "");
        sendEvent(evt);
        ecChildren_.get(hidDeviceName).channelFinalize();
        ecChildren_.remove(hidDeviceName);
    }

    private void createEventChannel(String deviceHandle)
    {
        Object obj = null;
        try
        {
            obj = parentManager_.getInstance(downstreamProcessorName_);
        }
        catch (RuntimeException e)
        {
            // getInstance throws for an unknown class: handled as not found below.
        }
        // On any failure here the handle is not stored, so the next updateChildEventChannels tries
        // to create it again.
        if (obj == null)
        {
            log_.severe("Processor not found: " + downstreamProcessorName_);
            return;
        }

        if (!(obj instanceof DownstreamChannelInterface))
        {
            log_.severe("Processor does not implement "
                    + "DownstreamChannelInterface: "
                    + downstreamProcessorName_);
            return;
        }

        DownstreamChannelInterface processor = (DownstreamChannelInterface) obj;
        // The child is initialized and started before it is stored and before CREATED is sent.
        processor.channelInitialize(this, deviceHandle, deviceGroup_, parser_, childConfigName_);
        ecChildren_.put(deviceHandle, processor);
        DownstreamEventChannelStatusEvent evt = new DownstreamEventChannelStatusEvent(
                DownstreamEventChannelStatusEvent.StatusType.CREATED, bridgeId_,
                deviceHandle, "");
        sendEvent(evt);
    }
}
