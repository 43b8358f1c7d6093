/*
 * Carries a property change as a routable event, with an optional group name. When the group name
 * is set, the router delivers the event to that group; when it is null, the router uses the group
 * the source registered under.
 */
package com.cydezo.cyclone.router;

import com.cydezo.cyclone.eventchannel.Event;

import java.beans.PropertyChangeEvent;

public class PropertyChangeRoutable extends Event {
    private String groupName_;
    private PropertyChangeEvent event_;

	public PropertyChangeRoutable(Object source, String propertyName, Object oldValue, Object newValue) {
		super(EventType.PROPERTY_CHANGE_ROUTABLE);
		event_ = new PropertyChangeEvent(source, propertyName, oldValue, newValue);
		// Null means "no explicit group", so routing falls back to the group the source was added
		// to.
		groupName_ = null;
	}

    public PropertyChangeRoutable(Object source, String propertyName, Object oldValue, Object newValue, String groupName) {
        super(EventType.PROPERTY_CHANGE_ROUTABLE);
        event_ = new PropertyChangeEvent(source, propertyName, oldValue, newValue);
        groupName_ = groupName;
    }
	
	public String getGroupName() {
	    return groupName_;
	}
	
	public Object getSource() {
	    return event_.getSource();
	}
	
	public PropertyChangeEvent getEvent() {
	    return event_;
	}

}
