package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * BootloaderConnectionStatusEvent is used to report Bootloader data connection status.
 * It's different from a ConnectionStatusEvent as its scope is only about the Bootloader one and it's not sent upstream from the background.
 */
public class BootloaderConnectionStatusEvent extends Event {

    /**
     * Mutable, so one instance can be reused to report a change in state.
     */
    private boolean deviceConnected_;

    public BootloaderConnectionStatusEvent(boolean deviceConnected) {
        super(Event.EventType.BOOTLOADER_CONNECTION_STATUS);
        this.deviceConnected_ = deviceConnected;
    }

    /**
     * Reports only the bootloader link, not the general device connection.
     */
    public boolean isDeviceConnected() {
        return deviceConnected_;
    }

    public void setDeviceConnected(boolean deviceConnected) {
        this.deviceConnected_ = deviceConnected;
    }

    public String toString(){
        return "BootloaderConnectionStatusEvent: connected = " + deviceConnected_;
    }
}
