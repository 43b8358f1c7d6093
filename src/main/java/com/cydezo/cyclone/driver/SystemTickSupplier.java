/*
 * Drives a fixed-rate heartbeat: linking a consumer starts a timer that fires every 50 ms, and its
 * task counts runs and pushes at most one SystemTickEvent per run. Unlinking cancels the timer and
 * drops the consumer. The consumer field is shared between whoever calls link and unlink and the
 * timer thread that reads it inside the task.
 */
package com.cydezo.cyclone.driver;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushSupplier;
import com.cydezo.cyclone.events.SystemTickEvent;

import java.beans.PropertyChangeEvent;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A system tick is defined as a heartbeat that will call through the state machine at a constant
 * rate regardless of whether or not there is any asynchronous input (such as the touchpad, key
 * events, etc.)
 */
public class SystemTickSupplier implements PushSupplier
{
    private static final Event.EventType[] EVENTS_SUPPLIED = { Event.EventType.SYSTEM_TICK };

    private PushConsumer consumer_ = null;

    /**
     * Timer object used to generate the periodic ticks
     */
    private Timer timer_ = null;

    /**
     * Cancels any running timer before creating a new one, so relinking never leaves two tasks
     * pushing ticks. The counters live in the new task, so each restart begins counting from zero.
     */
    private void restartTimer()
    {
        if(timer_ != null)
        {
            timer_.cancel();
            timer_ = null;
        }

        timer_ = new Timer("SystemTickSupplierTimer");
        TimerTask timerTask = new TimerTask()
        {
            private int twentiethSecondCounter_ = 0;
            private int secondCounter_ = 0;
            private int minuteCounter_ = 0;
            private int hourCounter_ = 0;

            @Override
            public void run()
            {
                SystemTickEvent event = null;

                // Runs 20 times a second, and each run yields at most one event: later checks
                // overwrite event, so the coarsest unit reached wins. Example: count 10 is a
                // multiple of 5, so it yields TICK_MILLISECOND_250 rather than the 100 ms tick;
                // odd counts other than 5 and 15 yield nothing.
                twentiethSecondCounter_++;
                if(twentiethSecondCounter_ >= 20)
                {
                    event = new SystemTickEvent(SystemTickEvent.StatusType.TICK_SECOND, "", this.scheduledExecutionTime());
                    twentiethSecondCounter_ = 0;
                    secondCounter_++;
                }
                else if(twentiethSecondCounter_ % 5 == 0)
                {
                    event = new SystemTickEvent(SystemTickEvent.StatusType.TICK_MILLISECOND_250, "", this.scheduledExecutionTime());
                }
                else if(twentiethSecondCounter_ % 2 == 0)
                {
                    event = new SystemTickEvent(SystemTickEvent.StatusType.TICK_MILLISECOND_100, "", this.scheduledExecutionTime());
                }

                // Advances only when the second tick fires, so on the 60th second the minute event
                // replaces that second's TICK_SECOND.
                if(secondCounter_ >= 60)
                {
                    event = new SystemTickEvent(SystemTickEvent.StatusType.TICK_MINUTE, "", this.scheduledExecutionTime());
                    secondCounter_ = 0;
                    minuteCounter_++;
                }

                if(minuteCounter_ >= 60)
                {
                    event = new SystemTickEvent(SystemTickEvent.StatusType.TICK_HOUR, "", this.scheduledExecutionTime());
                    minuteCounter_ = 0;
                    hourCounter_++;
                }

                if(hourCounter_ >= 24)
                {
                    event = new SystemTickEvent(SystemTickEvent.StatusType.TICK_DAY, "", this.scheduledExecutionTime());
                    hourCounter_ = 0;
                }

                // Runs that produced no event push nothing.
                if(consumer_ != null && event != null)
                {
                    consumer_.push(event);
                }
            }
        };

        // one tick every 50 milliseconds
        timer_.scheduleAtFixedRate(timerTask, 0, 50);
    }

    @Override
    public Event.EventType[] getEventsSupplied()
    {
        return EVENTS_SUPPLIED;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // do nothing
    }

    @Override
    public void link(PushConsumer consumer)
    {
        consumer_ = consumer;
        // The first run happens at once (delay 0) but only raises the count to 1, so the first
        // event is pushed on the second run, 50 ms later.
        restartTimer();
    }

    @Override
    public void unlink()
    {
        if(timer_ != null)
        {
            timer_.cancel();
            timer_ = null;
        }
        consumer_ = null;
    }
}
