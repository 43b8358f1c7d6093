package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * ConnectionStatusEvent is used to report device connection status (USB or TCP).
 * It is sent to those above DataSourceInterface in the Cyclone Framework, such as Algorithm, CycloneApplication.
 *
 */
public class ConnectionStatusEvent extends Event {

    /**
     * Covers the USB or TCP device link, unlike the bootloader-only status event.
     */
    private boolean deviceConnected_;

    /**
     * Mutable through setDeviceConnected, so one event can be reused to report a new state.
     */
    public ConnectionStatusEvent(boolean deviceConnected) {
        super(Event.EventType.CONNECTION_STATUS);
        this.deviceConnected_ = deviceConnected;
    }

    public boolean isDeviceConnected() {
        return deviceConnected_;
    }

    public void setDeviceConnected(boolean deviceConnected) {
        this.deviceConnected_ = deviceConnected;
    }

    public String toString(){
        return "ConnectionStatusEvent: connected = " + deviceConnected_;
    }
}
