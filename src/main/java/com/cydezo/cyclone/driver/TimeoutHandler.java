/*
 * Tracks a deadline set a fixed duration after construction or the latest restart, and tests it
 * against the scheduled time carried by system tick events. Any other event type is never treated
 * as expired.
 */
package com.cydezo.cyclone.driver;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.SystemTickEvent;

public class TimeoutHandler 
{  
    private final long duration_;
    private long expires_;

    public TimeoutHandler(long duration)
    {
        duration_ = duration;
        restart();
    }

    public void restart()
    {
        expires_ = System.currentTimeMillis() + duration_;
    }

    public boolean isExpired(Event event)
    {
        if(event.getType() != Event.EventType.SYSTEM_TICK)
            return false;
        return isExpired((SystemTickEvent)event);
    }

    public boolean isExpired(SystemTickEvent event)
    {
        // The test is strictly greater, so a tick scheduled exactly at the deadline does not count
        // as expired.
        return (event.getScheduledTime() > expires_);
    }
}
