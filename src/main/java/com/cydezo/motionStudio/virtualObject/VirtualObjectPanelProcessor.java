package com.cydezo.motionStudio.virtualObject;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.talon.rawmouse.RawMouseRobot;
import com.cydezo.talon.rawmouse.RawMouseRobot.MOVEMENT_TYPE;

import java.beans.PropertyChangeEvent;

/**
 * The purpose of this class is to configure the pan panel so that the data
 * is going to the virtual object updates. This includes setting the 
 * data mode to user frame without mouse data. It also listens to the GUI
 * control panel for changes to the cursor control.
 *
 */
public class VirtualObjectPanelProcessor implements PushProcessor {
    
    /**
     * A device may report either user-frame positions or motion engine output; both are listened
     * for so either can verify the device.
     */
    private final static EventType[] EVENTS_DESIRED = {
        EventType.DEVICE_SELECTION,
        EventType.SYSTEM_TICK,
        EventType.USER_FRAME_POSITION_REPORT,
        EventType.MOTIONENGINE_OUTPUT
    };
    
    private final static EventType[] EVENTS_SUPPLIED = {
        EventType.GENERIC_OUT_DATA_MODE_REQUEST,
        EventType.GENERIC_OUT_DATA_MODE_CONTROL_REQUEST_V2
    };
    
    final private static int DEV_STATE_COUNTER_VERIFY = 10;
    
    private PushConsumer consumer_ = null;
    private boolean deviceStateVerifiedV1_ = false;
    private boolean deviceStateVerifiedV2_ = false;
    private boolean cursorEnable_ = true;
    private int deviceStateCounter_ = 0;
   
    public VirtualObjectPanelProcessor() {
    }

    @Override
    public EventType[] getEventsDesired() {
        return EVENTS_DESIRED;
    }

    @Override
    public void push(Event event) {
        switch (event.getType()) {
            case USER_FRAME_POSITION_REPORT:
                // Until one device version is verified, count reports; the first report after the
                // counter passes 10 (the 12th since a reset) marks the device as V1 and starts the
                // robot in user-frame movement mode.
                if (deviceStateVerifiedV1_ == false && deviceStateVerifiedV2_ == false) {
                    if (deviceStateCounter_ > DEV_STATE_COUNTER_VERIFY) {
                        deviceStateVerifiedV1_ = true;
                        configureRawMouseRobot(cursorEnable_, false);
                    } else {
                        deviceStateCounter_++;
                    }
                }
                sendPropertyChange("UserFramePositionReport", event);
                break;
            case MOTIONENGINE_OUTPUT:
                // Same counter as user-frame reports, so whichever report type arrives 12 times
                // first decides V1 or V2, and the other branch is then skipped.
                if (deviceStateVerifiedV1_ == false && deviceStateVerifiedV2_ == false) {
                    if (deviceStateCounter_ > DEV_STATE_COUNTER_VERIFY) {
                        deviceStateVerifiedV2_ = true;
                        configureRawMouseRobot(cursorEnable_, true);
                    } else {
                        deviceStateCounter_++;
                    }
                }
                sendPropertyChange("MotionEngineOutput", event);
                break;
            case SYSTEM_TICK:
                sendPropertyChange("SystemTick", event);
                //refresh device state on second ticks until it is verified
                SystemTickEvent ste = (SystemTickEvent) event;
                // Data mode requests are resent once per second tick while neither version is
                // verified, in case an earlier request was not applied.
                if (deviceStateVerifiedV1_ == false && deviceStateVerifiedV2_ == false && ste.isSecondTick()) {
                    updateDeviceState();
                }
                break;
            case DEVICE_SELECTION:
                // A newly selected device must be counted from zero before it can be verified.
                deviceStateCounter_ = 0;
                updateDeviceState();
                break;
        }
    }
    
    @Override
    public void link(PushConsumer consumer) {
        consumer_ = consumer;
        // Restart verification counting for the new consumer.
        deviceStateCounter_ = 0;
        if(consumer_ != null) {
            //request user frame data mode (no mouse data) and FMON / ME_OUT
            updateDeviceState();
        }
    }

    @Override
    public void unlink() {
        //first stop RawMouseRobot
        //then set data mode back to default and FM with mouse packets
        configureRawMouseRobot(false, false);
        if(consumer_ != null) {
            consumer_.push(DataModeRequestEvent.DEFAULT);
            DataModeControlV2RequestEvent mode2 = new DataModeControlV2RequestEvent();
            mode2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
            mode2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FM);
            mode2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
            mode2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.MOUSE);
            consumer_.push(mode2);
            // Cleared here so a later link starts unverified.
            deviceStateVerifiedV1_ = false;
            deviceStateVerifiedV2_ = false;
            consumer_ = null;
        }
    }
    
    /**
     * Requests the user frame and motion engine output data modes
     * and resets the verification state.
     */
    private void updateDeviceState() {
        if (consumer_ != null) {
          DataModeRequestEvent mode = new DataModeRequestEvent();
          mode.setUserFrame(true);
          mode.setInhibitPwrMgr(true);
          mode.setMouse(false);
          consumer_.push(mode);
          DataModeControlV2RequestEvent mode2 = new DataModeControlV2RequestEvent();
          mode2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
          mode2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FMON);
          mode2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
          mode2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.ME_OUT);
          mode2.setFormatSelect(0);
          mode2.setFf(0, true);
          mode2.setFf(6, true);
          consumer_.push(mode2);
        }
        // Verification flags are cleared even with no consumer, so a later report must pass the
        // counter again before the robot is configured. The counter itself is not reset here; only
        // link and device selection reset it.
        deviceStateVerifiedV1_ = false;
        deviceStateVerifiedV2_ = false;
    }
    
    /**
     * Enables or disables the RawMouseRobot and selects its movement type.
     *
     * @param enable true to enable the RawMouseRobot, false to disable it.
     * @param isV2 Boolean to flag whether the device is V1 or V2.
     */
    private void configureRawMouseRobot(boolean enable, boolean isV2) {
        if (enable) {
            sendEvent(new PropertyChangeRoutable(this, "__enable__", "false", "true", RawMouseRobot.class.getSimpleName()));
            if (isV2 == true) {
                // The old value is null, so the move type is always sent as a change.
                sendEvent(new PropertyChangeRoutable(this, "moveType", null,
                        MOVEMENT_TYPE.MOTION_ENGINE_OUT.propertyName(), RawMouseRobot.class.getSimpleName()));
            } else {
                sendEvent(new PropertyChangeRoutable(this, "moveType", null,
                        MOVEMENT_TYPE.MOVE_USER_FRAME.propertyName(), RawMouseRobot.class.getSimpleName()));
            }
        } else {
            sendEvent(new PropertyChangeRoutable(this, "__enable__", "true", "false", RawMouseRobot.class.getSimpleName()));
        }
    }

    /**
     * Specifies which event types this instance will supply.
     * @return the supplied event types
     */
    @Override
    public EventType[] getEventsSupplied() {
        return EVENTS_SUPPLIED;
    }

    private void sendPropertyChange(String name, Object value) {
        sendEvent(new PropertyChangeRoutable(this, name, null, value));
    }

    private void sendEvent(Event event) {
        if (consumer_ != null) {
            consumer_.push(event);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        Object value = evt.getNewValue();
        
        if (name == null){
            return;
        }
        
        if(name.equals("Cursor Control")) {
            // A non-String value throws ClassCastException; null or any text other than "true"
            // (ignoring case) disables the cursor.
            String propertyValue = (String)value;
            cursorEnable_ = Boolean.parseBoolean(propertyValue);
            // Before V2 is verified this selects user-frame movement, and enabling sends the
            // enable event even when no device is verified yet.
            configureRawMouseRobot(cursorEnable_, deviceStateVerifiedV2_);
        }
    }    
}
