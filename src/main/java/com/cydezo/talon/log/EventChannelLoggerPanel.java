package com.cydezo.talon.log;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.cyclone.eventchannel.Event;

import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Configuration Panel component for log writer. It shows a count for each
 * event type.
 */
public class EventChannelLoggerPanel extends ControlPanel {
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * One text field per event type, in ordinal order; the "eventCount" value must use the same
	 * order.
	 */
	private final JTextField[] eventCountLabel_ = new JTextField[Event.EventType.values().length];

	/**
	 * Constructor
	 */
	public EventChannelLoggerPanel() {
		// Turned off so the panel only shows the count fields built below.
		setAutomaticPropertyCreation(false);

		JPanel panel = getConfigPanel();

		for (int i = 0; i < Event.EventType.values().length; i++) {
			panel.add(new JLabel(Event.EventType.values()[i].name()));

			eventCountLabel_[i] = new JTextField("0");
			eventCountLabel_[i].setColumns(5);
			eventCountLabel_[i].setEditable(false);
			panel.add(eventCountLabel_[i]);
		}
	}

	private void updateEventCount(String []eventCount){
		for(int i = 0;i<Event.EventType.values().length;i++){
			// The value must hold at least one comma-separated entry per event type; fewer throws
			// ArrayIndexOutOfBoundsException. Example: with three types, "4,0,12" sets the fields
			// to 4, 0 and 12.
			eventCountLabel_[i].setText(eventCount[i]);
		}
	}

	/**
	 * Handles property change events
	 * @param evt Name of the property changed. The 'eventCount' property is
	 * handled here, others are passed to the superclass
	 *  @return true if the event was handled
	 */
	@Override
	public boolean propertyChangeProtected(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("eventCount")){
			// Cast to String; a value of another type throws ClassCastException.
			String value = (String)evt.getNewValue();
			updateEventCount(value.split(","));
			return true;
		}
		return super.propertyChangeProtected(evt);
	}
}
