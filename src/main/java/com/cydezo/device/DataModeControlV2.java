/*
 * Connects the version-2 data mode control report with property listeners. Each response from the
 * device is split into named property changes. These are wrapped as routable events with this
 * object as source and pushed to the linked consumer, so the router delivers them to this object's
 * group. A "Send Request" property change carries a ready request event, which is pushed
 * unchanged. Nothing is sent without a link.
 */
package com.cydezo.device;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericIn.DataModeControlV2ResponseEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DataModeControlV2 implements PushConsumer, PropertyChangeListener  {
	private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.GENERIC_IN_DATA_MODE_CONTROL_RESPONSE_V2 };

    private PushConsumer eventChannel_;

	public DataModeControlV2() {
	}

	public Event.EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

    public void push(Event event) {
		switch (event.getType()) {
		    case GENERIC_IN_DATA_MODE_CONTROL_RESPONSE_V2:
		        handleDataModeResponse((DataModeControlV2ResponseEvent)event);
                break;

            default:
                break;
		}
    }

	public void link(PushConsumer consumer) {
	    eventChannel_ = consumer;
	}

	public void unlink() {
	    eventChannel_ = null;
	}

    public void propertyChange(PropertyChangeEvent evt) {
        if ("Send Request".equals(evt.getPropertyName())) {
            // The new value must be a DataModeControlV2RequestEvent, or the cast throws. A null
            // value is dropped by sendEvent.
            sendEvent((DataModeControlV2RequestEvent)evt.getNewValue());
        }
    }

    private void handleDataModeResponse(DataModeControlV2ResponseEvent event) {
        sendPropertyChange("Requested Mode", (event.getOperatingModeRequested()));
        sendPropertyChange("Actual Mode", (event.getOperatingModeActual()));
        sendPropertyChange("Packet Format", (event.getPacketSelect()));
        sendPropertyChange("Format Select", new Integer(event.getFormatSelect()));
        // pack the eight format flags into a bit mask
        Integer newFlags = 0;
        for (int i = 0; i < 8; i++) {
            newFlags = event.isFfSet(i) ? (newFlags | 1<<i) : newFlags;
        }
        sendPropertyChange("Format Flags", newFlags);
    }

    private void sendEvent(Event event) {
        // Drops the event silently when unlinked or when it is null.
        if (eventChannel_ != null && event != null) {
            eventChannel_.push(event);
        }
    }

    private void sendPropertyChange(String name, Object value) {
        // The old value is always null, so receivers get only the new value and no group name is
        // given; the router uses this object's registered group.
        sendEvent(new PropertyChangeRoutable(this, name, null, value));
    }

}
