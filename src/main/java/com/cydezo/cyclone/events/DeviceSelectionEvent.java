package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * DeviceSelectionEvent is used to notify between the DataSourceManager and those above it
 * which data source is currently being used by the Algorithm.
 */
public class DeviceSelectionEvent extends Event {

    public enum Type {
        REQUEST,        //triggers a full reselect, userStarted == true
        RESPONSE,       //reports back a successful acquisition
        RESELECT,       //applies for an already engaged device, userStarted == false
        STATUS_REQUEST, //this will have the source as null, since the UI does not need this info
        STATUS_RESPONSE //sent from the background without the wrapper as a notification
    }

    private final String device_;
    private final Type type_;

    /**
     * @param type            is one of the Type values
     * @param device          is the device full name that is requested, responded or already acquired
     */
    public DeviceSelectionEvent(Type type, String device){
        super(EventType.DEVICE_SELECTION);
        this.device_ = device;
        this.type_ = type;
    }

    /**
     * Returns the full device name, which may be null.
     */
    public String getDeviceName(){
        return device_;
    }

    public Type getSelectionType(){
        return type_;
    }
}
