/*
 * Shows one read-only field per event type, labelled with the type's name and laid out in ordinal
 * order. The fields are filled from the "eventCount" property changes that EventChannelMonitor
 * produces.
 */
package com.cydezo.cyclone.driver;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.cyclone.eventchannel.Event;

import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Displays the number of events that have occurred on the global event channel
 * in the last second
 */
public class EventChannelMonitorPanel extends ControlPanel {
    private static final long serialVersionUID = 1L;


    private final JTextField[] eventCountLabel_;

    public EventChannelMonitorPanel() {
        eventCountLabel_ = new JTextField[Event.EventType.values().length];
        setAutomaticPropertyCreation(false);
        JPanel panel = getConfigPanel();

        for (int i=0; i<Event.EventType.values().length; i++) {
            panel.add(new JLabel(Event.EventType.values()[i].name()));
            eventCountLabel_[i] = new JTextField("0");
            eventCountLabel_[i].setColumns(5);
            eventCountLabel_[i].setEditable(false);
            panel.add(eventCountLabel_[i]);
        }
    }

    private void updateEventCount(String[] eventCount) {
        for (int i=0; i<Event.EventType.values().length; i++) {
            // Field i takes entry i, so the string needs at least one comma-separated value per
            // event type, in ordinal order; a shorter list throws ArrayIndexOutOfBoundsException.
            eventCountLabel_[i].setText(eventCount[i]);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The superclass handles the event first; only the "eventCount" property is read here.
        super.propertyChange(evt);

        if (evt.getPropertyName().equals("eventCount")) {
            String value = (String)evt.getNewValue();
            String[] values = value.split(",");
            updateEventCount(values);
        }

    }
}
