package com.cydezo.megamouth.core;

import com.cydezo.cyclone.eventchannel.Event;

/**
 *
 * Event sent to request a lock or an unlock
 * 
 */
public class MegamouthLockEvent extends Event {
    
    /**
     * LOCK asks for a lock and UNLOCK asks for its release. isLock tells the two apart.
     */
    public enum Subtype {LOCK, UNLOCK};
    private final Subtype type_;

    public MegamouthLockEvent(Subtype type) {
        super(Event.EventType.MEGAMOUTH_LOCK_EVENT);
        type_ = type;
    }
    
    public boolean isLock() {
        return type_ == Subtype.LOCK;
    }
}
