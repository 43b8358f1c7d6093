/*
 * Turns pointer input reports into mouse button and scroll-wheel events for the next stage. A
 * "Source" property change picks which of three report types is read, and reports of the other
 * types are ignored. From the chosen report, a nonzero wheel delta becomes one scroll event, and
 * the button bits are compared with the previous report so that only changed buttons produce press
 * or release events. Events go to the consumer given by link; before link, or after unlink, push
 * does nothing.
 */
package com.cydezo.dodonpa;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.ButtonEvent;
import com.cydezo.cyclone.events.MouseScrollWheelEvent;
import com.cydezo.cyclone.events.sensor.SensorEvent;
import com.cydezo.fsp.hid.hidRoot.BodyFrameMotionReportEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;

import java.beans.PropertyChangeEvent;

public class MouseButtonProcessor implements PushProcessor {
    private static final Event.EventType[] EVENTS_DESIRED = {
            Event.EventType.SENSOR,
            Event.EventType.USER_FRAME_POSITION_REPORT,
            Event.EventType.BODY_FRAME_MOTION_REPORT
    };

    private static final Event.EventType[] EVENTS_SUPPLIED = {
            Event.EventType.MOUSE_BUTTON, Event.EventType.MOUSE_SCROLL_WHEEL
    };

    // -- maps report button bit index to button number (second and third bits swapped).
    private static final int[] BUTTON_MAP = {
            1, 3, 2, 4, 5, 6, 7, 8
    };

    /**
     * Starts with no buttons held and source None, so every report is ignored until a "Source"
     * property change arrives.
     */
    public MouseButtonProcessor()
    {
        // -- initial button state and source
        buttonState_ = 0;
        source_ = SourceType.None;
    }

    @Override
    public void push(Event event) {
        // Without a consumer the report is dropped entirely, and buttonState_ is not updated
        // either.
        if (consumer_ != null) {
            Event.EventType type = event.getType();
            switch (type) {
            case SENSOR:
                // Only the report type matching source_ is read, so switching source never mixes
                // button states from two report streams.
                if (source_ == SourceType.SDA) {
                    SensorEvent sensorEvt = (SensorEvent) event;

                    processScroll(sensorEvt.getWheel());
                    processButtons(sensorEvt.getButtons());
                }
                break;

            case USER_FRAME_POSITION_REPORT:
                if (source_ == SourceType.UserFrame) {
                    UserFramePositionReportEvent userEvt = (UserFramePositionReportEvent) event;

                    processScroll(userEvt.getDeltaWheel());
                    processButtons(userEvt.getButtons());
                }
                break;

            case BODY_FRAME_MOTION_REPORT:
                if (source_ == SourceType.BodyFrame) {
                    BodyFrameMotionReportEvent bodyEvt = (BodyFrameMotionReportEvent) event;

                    processScroll(bodyEvt.getDeltaWheel());
                    processButtons(bodyEvt.getButtons());
                }
                break;

            default:
                // -- do nothing.
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsDesired()
     */
    @Override
    public Event.EventType[] getEventsDesired()
    {
        return EVENTS_DESIRED;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsSupplied()
     */
    @Override
    public Event.EventType[] getEventsSupplied()
    {
        return EVENTS_SUPPLIED;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.cydezo.cyclone.eventchannel.PushProcessor#link(com.cydezo.cyclone
     * .eventchannel.PushConsumer)
     */
    @Override
    public void link(PushConsumer consumer)
    {
        consumer_ = consumer;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#unlink()
     */
    @Override
    public void unlink()
    {
        consumer_ = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
     * )
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {

        if (evt.getPropertyName().equals("Source")) {
            String s = ControlPanelComboBox.parsePropertyValue((String) evt.getNewValue());
            // The parsed string must exactly match a SourceType constant name, case included;
            // valueOf throws IllegalArgumentException for any other name, and source_ keeps its
            // old value.
            SourceType source = SourceType.valueOf(s);
            if (source != null) {
                source_ = source;
            }
        }
    }

    /*
     * *****************************************************************
     * Worker functions - these support the event processing
     * *****************************************************************
     */

    /** -- send event on to next stage. */
    private void sendEvent(Event event)
    {
        if (consumer_ != null) {
            consumer_.push(event);
        }
    }

    private void processScroll(int scroll) {
        // A zero delta means no wheel movement, so no event is sent.
        if (scroll != 0) {
            Event e = new MouseScrollWheelEvent(scroll);
            sendEvent(e);
        }
    }

    private int processButtons(int newState) {
        int totalEventCount = 0;

        // Only bits 0 to 6 are kept, so BUTTON_MAP index 7 (button 8) can never be reported.
        newState &= 0x7f;

        int active = buttonState_;
        // XOR leaves a bit set only where a button changed. For example, an old state of 0b001 and
        // a new state of 0b100 give 0b101. Bit 0 then sends button 1 released, and bit 2 sends
        // BUTTON_MAP[2] = 2 pressed.
        active = active ^ newState;
        // The state is stored before the events are sent, so the next report is compared with this
        // one.
        buttonState_ = newState;

        if(active==0){
            return(totalEventCount);
        }

        for (int i = 0; i < BUTTON_MAP.length; i++) {
            int mask = 1 << i;

            if ((active & mask) != 0) {
                ButtonEvent ev;
                if ((newState & mask) == 0) {
                    ev = new ButtonEvent(BUTTON_MAP[i], false);
                }
                else
                {
                    ev = new ButtonEvent(BUTTON_MAP[i], true);
                }
                if (ev.getButton() != 0) {
                    sendEvent(ev);
                    totalEventCount++;
                }
            }
        }

        // Returns the number of button events pushed, which is zero when nothing changed.
        return totalEventCount;
    }

    private enum SourceType {
        None, SDA, UserFrame, BodyFrame
    }

    // -- our push consumer to send out events.
    private PushConsumer consumer_;
    /**
     * Holds the masked button bits from the last processed report of the active source.
     */
    private int buttonState_;
    private SourceType source_;
}
