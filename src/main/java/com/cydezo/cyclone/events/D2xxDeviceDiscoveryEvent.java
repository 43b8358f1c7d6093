/*
 * Reports that a named device was inserted or removed, under type D2XX_DEVICE_DISCOVERY.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * Tells framework that a device was inserted or removed
 */
public class D2xxDeviceDiscoveryEvent extends Event {

    //types of device discovery events
    public enum DiscoveryType{
        INSERTED,
        REMOVED
    }

    private final DiscoveryType type_;
    private final String device_;

    public D2xxDeviceDiscoveryEvent(String device, DiscoveryType type){
        super(EventType.D2XX_DEVICE_DISCOVERY);
        this.type_ = type;
        this.device_ = device;
    }

    public DiscoveryType getDiscoveryType(){
        return type_;
    }

    public String getDevice(){
        return device_;
    }

    /**
     * Both type and device must be non-null, since each is dereferenced here; e.g. a REMOVED event
     * for "dev1" prints "D2xxDeviceDiscoveryEvent (REMOVED,dev1)".
     */
    public String toString(){
        StringBuffer buf = new StringBuffer();
        buf.append("D2xxDeviceDiscoveryEvent (");
        buf.append(this.type_.toString());
        buf.append(",");
        buf.append(this.device_.toString());
        buf.append(")");
        return buf.toString();
    }
}
