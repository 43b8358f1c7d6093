/*
 * Wraps a property change in a global event whose property name is prefixed with the source's
 * class name, so same-named properties from different classes stay distinct.
 */
package com.cydezo.cyclone.router;

import com.cydezo.cyclone.eventchannel.Event;

import java.beans.PropertyChangeEvent;

public class PropertyChangeGlobalEvent extends Event {
    private PropertyChangeEvent event_;

	public PropertyChangeGlobalEvent(Object source, String propertyName, Object oldValue, Object newValue) {
		super(EventType.PROPERTY_CHANGE_GLOBAL_EVENT);
		event_ = new PropertyChangeEvent(source, getName(source.getClass(), propertyName), oldValue, newValue);
	}
	
	/**
	 * Joins the class name and the property name with a hyphen; for example, class a.B with
	 * property "x" gives "a.B-x".
	 */
	public static String getName(Class<?> clazz, String name) {
	    return clazz.getName() + "-" + name;
	}
	
	public Object getSource() {
	    return event_.getSource();
	}
	
	public PropertyChangeEvent getEvent() {
	    return event_;
	}
	
    public String toString() {
        return getClass().getSimpleName() + ": " + event_.getPropertyName() + " = " + event_.getNewValue();
    }

}
