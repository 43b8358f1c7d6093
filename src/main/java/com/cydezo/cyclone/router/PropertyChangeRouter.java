/*
 * Receives routable property-change events from the event channel and hands each one to the other
 * members of the event's group. Members join through addListener, which records the member's group
 * and adds it to that group's set. route takes the group from the event's explicit name, or else
 * from the source's registration. The "__enable__" property also subscribes or unsubscribes
 * non-control-panel members on the channel. Registration and routing are synchronized on the
 * router, so they don't interleave.
 */
package com.cydezo.cyclone.router;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.eventchannel.PushConsumer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class PropertyChangeRouter implements PushConsumer {
	private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.PROPERTY_CHANGE_ROUTABLE };
	private static Logger log_ = Logger.getLogger(PropertyChangeRoutable.class.getName());
	
    /**
     * Holds one group per member: adding a member to a second group overwrites its entry here, but
     * the member stays in the first group's set.
     */
    private Map<Object, String> groupNameMapper_;
    private Map<String, Set<Object>> groups_;
    private EventChannel eventChannel_;
    
    public PropertyChangeRouter(EventChannel eventChannel) {
        groupNameMapper_ = new HashMap<Object, String>();
        groups_ = new HashMap<String, Set<Object>>();
        eventChannel_ = eventChannel;
    }
    
    /**
     * Adding the same member to the same group twice is harmless, because the set drops
     * duplicates.
     */
    public synchronized void addListener(Object member, String groupName) {
        groupNameMapper_.put(member, groupName);
        Set<Object> listeners = groups_.get(groupName);
        if (listeners==null) {
            listeners = new HashSet<Object>();
            groups_.put(groupName, listeners);
        }
        listeners.add(member);
    }
    
    /**
     * The mapping is dropped whatever group is passed. Emptied sets stay in the map, so routing to
     * that group later finds an empty set and logs no warning.
     */
    public synchronized void removeListener(Object member, String groupName) {
        groupNameMapper_.remove(member);
        Set<Object> listeners = groups_.get(groupName);
        if (listeners!=null) {
            listeners.remove(member);
        }
    }
    
    private synchronized void route(PropertyChangeRoutable event) {
        String groupName = getGroupName(event);
        // A null group name, for a source that never registered, only finds listeners if some
        // member was added under a null group.
        Set<Object> listeners = groups_.get(groupName);
        if (listeners==null) {
            log_.warning("NO listeners found for source "+event.getEvent().getSource().getClass().getSimpleName());
            return;
        }
        log_.fine(groupName+":"+event.getEvent().getPropertyName()+":"+event.getEvent().getNewValue());
        for (Object subscriber : listeners) {
            // The source is skipped so a member never receives its own change back, except for
            // "__enable__" from a target: one that disables itself must be unsubscribed and told too.
            if (subscriber != event.getSource()
                    || (event.getEvent().getPropertyName().equals("__enable__") && !(subscriber instanceof ControlPanel))) {
                boolean disable = false;
                // the enable property (un)subscribes group members other than control panels
                if (event.getEvent().getPropertyName().equals("__enable__") && !(subscriber instanceof ControlPanel)) {
                    // The new value must be a String, or the cast throws. Boolean.valueOf is true
                    // only for "true" in any case: "TRUE" subscribes, while "false" or "yes"
                    // disables.
                    if (Boolean.valueOf((String)event.getEvent().getNewValue())) {
                        eventChannel_.subscribeObject(subscriber);
                    } else {
                        disable = true;
                    }
                }
                // Members that are not PropertyChangeListeners are still (un)subscribed but get
                // no callback.
                if (subscriber instanceof PropertyChangeListener) {
                    ((PropertyChangeListener)subscriber).propertyChange(event.getEvent());
                }
                // unsubscribed only after it is told, so it can still send its last events
                if (disable) {
                    eventChannel_.unsubscribeObject(subscriber);
                }
            }
        }
        
    }
    
    private synchronized String getGroupName(PropertyChangeRoutable event ) {
        
        // An explicit group on the event wins over the source's registration.
        if (event.getGroupName()!=null) return event.getGroupName();
        
        // Returns null when the source was never added.
        return groupNameMapper_.get(event.getSource());
    }

    
	public Event.EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

	
	public void push(Event event) {
		// Casts without a check, relying on the channel to push only the routable type listed in
		// EVENTS_DESIRED.
		route((PropertyChangeRoutable)event);
		
	}

	
	public void link(PushConsumer consumer) {
		
	}

	
	public void unlink() {
	}

	
	public void propertyChange(PropertyChangeEvent evt) {

	}

    public void cleanUp() {
        // After cleanup, any routed event finds no group and only logs a warning. An "__enable__"
        // event can no longer reach the channel.
        eventChannel_ = null;
        groups_.clear();
        groupNameMapper_.clear();
    }

}
