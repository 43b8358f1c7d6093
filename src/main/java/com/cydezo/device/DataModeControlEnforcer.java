/*
 * Holds the device's data mode at a forced setting, chosen by the "deviceMode" property or by
 * algorithm configuration. After the forced mode is set, a matching data mode request is built and
 * pushed to the linked consumer. When another request with a different data mode passes through,
 * the forced one is pushed again. In the uncontrolled mode no request is built, so other senders
 * decide freely. Nothing is pushed through updateFreespaceMode while unlinked.
 */
package com.cydezo.device;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.AlgorithmConfigurationEvent;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DataModeControlEnforcer implements PushProcessor, PropertyChangeListener {
    public static final String DEVICE_MODE_PROPERTY = "deviceMode";
    public enum DEVICE_MODE {
        MODE_UNCONTROLLED("Uncontrolled"),
        MODE_MOUSE("Mouse"),
        MODE_USER_FRAME("UserFrame"),
        MODE_USER_FRAME_ALWAYS_ON("UserFrame - Always On"),
        MODE_SDA("SDA");
        private final String toString_;
        DEVICE_MODE(String s) {
            toString_ = s;
        }
        /**
         * Returns the display text that propertyChange matches against; for example, "UserFrame -
         * Always On" selects MODE_USER_FRAME_ALWAYS_ON.
         */
        public String propertyName() {
            return toString_;
        }
    };

	private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.GENERIC_OUT_DATA_MODE_REQUEST, Event.EventType.GENERIC_IN_DATA_MODE_RESPONSE, Event.EventType.ALG_CONFIG, Event.EventType.DEVICE_SELECTION };
	private static final Event.EventType[] EVENTS_SUPPLIED = { Event.EventType.GENERIC_OUT_DATA_MODE_REQUEST};

    /**
     * Starts uncontrolled, and changes only on an ALG_CONFIG event or a deviceMode property
     * change.
     */
    private DEVICE_MODE forcedMode_;
    private PushConsumer eventChannel_;

	public DataModeControlEnforcer() {
	    forcedMode_ = DEVICE_MODE.MODE_UNCONTROLLED;
	}

    public void push(Event event) {
		switch (event.getType()) {
		    case ALG_CONFIG:
                AlgorithmConfigurationEvent algEv = (AlgorithmConfigurationEvent)event;
                // Only CONFIG events change the mode: an embedded algorithm releases control, and
                // any other source forces SDA. Other config types keep the mode but still re-push
                // the current request.
                if (algEv.getConfigType() == AlgorithmConfigurationEvent.ConfigType.CONFIG) {
                    if (algEv.getAlgSource() == AlgorithmConfigurationEvent.AlgSource.EMBEDDED) {
                        forcedMode_ = DEVICE_MODE.MODE_UNCONTROLLED;
                        // Sent once so the device returns to its default. In the uncontrolled
                        // mode, updateFreespaceMode below adds nothing.
                        eventChannel_.push(DataModeRequestEvent.DEFAULT);
                    } else {
                        forcedMode_ = DEVICE_MODE.MODE_SDA;
                    }
                }
                updateFreespaceMode();
                break;
		    case GENERIC_OUT_DATA_MODE_REQUEST:
		        // re-assert the forced mode when someone else requests a different one
		        DataModeRequestEvent desiredMode = getModeEvent();
		        // The inequality check stops repeats: if the enforcer's own request comes back to
		        // it, its data mode matches and nothing is pushed again.
		        if (desiredMode != null && desiredMode.getDataMode() != ((DataModeRequestEvent)event).getDataMode()) {
		            updateFreespaceMode();
		        }
                break;
            default:
                break;
		}
    }

	public void link(PushConsumer consumer) {
	    eventChannel_ = consumer;
	    // Pushes the current forced mode as soon as a consumer is attached.
	    updateFreespaceMode();


	}

	public void unlink() {
	    eventChannel_ = null;

	}

    public void propertyChange(PropertyChangeEvent evt) {
        // The new value must be non-null for every property, because toString runs before the name
        // is checked.
        String value = evt.getNewValue().toString();
        if (evt.getPropertyName().equals(DEVICE_MODE_PROPERTY)) {
            for (DEVICE_MODE mode : DEVICE_MODE.values()) {
                // A value matching no mode leaves the mode unchanged, but the current request is
                // still re-pushed below.
                if (mode.propertyName().equals(value))                 forcedMode_ = mode;
            }
            updateFreespaceMode();
        }
    }

    private void updateFreespaceMode() {
        DataModeRequestEvent mode = getModeEvent();
        if (eventChannel_ != null && mode != null) {
            eventChannel_.push(mode);
        }
    }

    private DataModeRequestEvent getModeEvent() {
        DataModeRequestEvent mode = new DataModeRequestEvent();
        switch (forcedMode_) {
            case MODE_UNCONTROLLED:
                // Null tells both callers to send nothing.
                mode = null;
                break;
            case MODE_MOUSE:
                mode.setMouse(true);
                break;
            case MODE_SDA:
                mode.setMouse(false);
                mode.setSda(true);
                mode.setAggregate(true);
                break;
            case MODE_USER_FRAME:
                mode.setUserFrame(true);
                mode.setMouse(false);
                break;

            case MODE_USER_FRAME_ALWAYS_ON:
                mode.setUserFrame(true);
                mode.setMouse(false);
                mode.setInhibitPwrMgr(true);
                break;

        }
        return mode;
    }

    public Event.EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

	/**
	 * Only data mode requests are supplied, matching what push and updateFreespaceMode send.
	 */
	public Event.EventType[] getEventsSupplied() {
		return EVENTS_SUPPLIED;
	}


}
