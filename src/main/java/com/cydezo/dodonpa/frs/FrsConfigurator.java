package com.cydezo.dodonpa.frs;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;

/**
 * FRS configurator
 */
public class FrsConfigurator implements PushProcessor {

	/** Events desired by this class */
	private static final EventType[] EVENTS_DESIRED =
		new EventType[] {
			EventType.FRS_MANAGER_RSP,
		};

	/** Events supplied by the class */
	private static final EventType[] EVENTS_SUPPLIED = new EventType[] {

	};

	/** Event channel this class pushes to */
	private PushConsumer eventChannel_;


	/**
	 * Get events desired by this consumer
	 * 
	 * @return Array of desired EventType
	 */
	@Override
	public EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}


	/**
	 * Get events supplied by this consumer
	 * 
	 * @return Array of supplied EventType
	 */
	@Override
	public EventType[] getEventsSupplied() {
		return EVENTS_SUPPLIED;
	}


	@Override
	public void push(Event event) {
		EventType eventType = event.getType();
		switch (eventType) {
			case FRS_MANAGER_RSP:
				// Wraps the response as a property change named "event" with the event as the new
				// value, the shape propertyChange unwraps.
				eventChannel_.push(new PropertyChangeRoutable(this, "event",
													  null, event));
	
				break;
			default:
				// Ignore other events.
				break;
		}
	}


	@Override
	public void link(PushConsumer eventChannel) {

		eventChannel_ = eventChannel;

		// Post synthetic event to reset the UI
		eventChannel_.push(new PropertyChangeRoutable(this, "RESET_UI",
				Boolean.valueOf(false), Boolean.valueOf(true)));
	}

	
	@Override
	public void unlink() {
		
		// After unlink, push would throw NullPointerException because it does not check for null,
		// unlike propertyChange.
		eventChannel_ = null;
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {		
		
		// Forward events only while linked to a channel
		if (evt.getPropertyName().equals("event") && eventChannel_ != null) {
			// The cast assumes any "event" property carries an Event as its new value.
			eventChannel_.push((Event) evt.getNewValue());
		}
	}

}
