package com.cydezo.dodonpa;

import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventRedirector;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.hidRoot.BatteryLevelReportEvent;
import com.cydezo.fsp.hid.hidRoot.BatteryLevelRequestEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class will send out a battery level request event to the FSP and using the battery level report event it will report
 * the charge level.
 * 
 * <P>
 * It will request the battery level everytime the "Check Battery Level" command is received.  A timeout is used 
 * to ensure that a battery level report is returned by the FSP.
 * 
 */
public class BatteryLevelProcessor implements PushProcessor, PropertyChangeListener, EventRedirector
{
    private static final Event.EventType[] EVENTS_DESIRED =
    { 
        Event.EventType.SYSTEM_TICK, 
        Event.EventType.BATTERY_LEVEL_EVENT
    };  
        
    private static final Event.EventType[] EVENTS_SUPPLIED =
    { 
        Event.EventType.HID_BATTERY_LEVEL_REQUEST
    };  

    private static final String ERROR_CODE_PROPERTY = "Error Code:";
    
    private enum ERROR_CODE
    {
        INIT(""),
        NONE("NONE"),
        TIMEOUT("TIMEOUT: please see note above.");
        
        private final String toString_;
        ERROR_CODE(String toString)
        {
            toString_ = toString;
        }
        
        public String toString()
        {
            return toString_;
        }
    };
        
    private TimeoutHandler timeout_ = null;
    
    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsSupplied()
     */
    public Event.EventType[] getEventsSupplied()
    {
        return EVENTS_SUPPLIED;
    }
    
    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsDesired()
     */
    public Event.EventType[] getEventsDesired()
    {
        return EVENTS_DESIRED;
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#push(com.cydezo.cyclone.eventchannel.Event)
     */
    public void push(Event event)
    {
        // -- first handle timeouts.
        if (timeout_ != null)
        {
            // The timeout is checked on every pushed event, so with no report it can only fire
            // after a later event such as a system tick arrives.
            if (timeout_.isExpired(event))
            {
                sendPropertyChange("Battery Level", "");
                updateStatus(ERROR_CODE.TIMEOUT);
                // Dropping the handler makes the timeout report only once per request; a later
                // report is still shown but no second TIMEOUT follows.
                timeout_ = null;
            }
        }

        // -- we only desire one other event: battery level report event
    	if (event.getType() == Event.EventType.BATTERY_LEVEL_EVENT) 
    	{
    		// The report's battery strength is published as its decimal text, with no scaling or
    		// units added.
    		String level = Integer.toString(((BatteryLevelReportEvent)event).getBatteryStrength());  
            sendPropertyChange("Battery Level", level);
            updateStatus(ERROR_CODE.NONE);
            // A report also clears any pending timeout, so a request answered in time never
            // reaches TIMEOUT.
            timeout_ = null;
    	}
    }
    
    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.EventRedirector#sendEvent(com.cydezo.cyclone.eventchannel.Event)
     */
    public void sendEvent(Event event)
    {
        if (consumer_ != null)
        {
            consumer_.push(event);
        }
    }
    
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only the exact string "true" starts a request; a Boolean value or any other text is
        // ignored.
        if (evt.getPropertyName().equals("Check Battery Level") && evt.getNewValue().equals("true"))
        {
            // -- build battery level request and send.
        	BatteryLevelRequestEvent e = new BatteryLevelRequestEvent();
        	
        	// The request is sent before the timeout is armed; with no linked consumer it is
        	// dropped, but the timeout still runs and later reports TIMEOUT.
        	sendEvent(e);
            
            // -- set timeout
            timeout_ = new TimeoutHandler(3000L);
            // A new request replaces any pending timeout, so the 3000 ms window always counts from
            // the latest request.
            timeout_.restart();
            updateStatus(ERROR_CODE.INIT);
        }
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#unlink()
     */
    public void unlink()
    {
        consumer_ = null;
        timeout_ = null;
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#link(com.cydezo.cyclone.eventchannel.PushConsumer)
     */
    public void link(PushConsumer consumer)
    {
        consumer_ = consumer;
        init();
    }

    /**
     * Resets the display to an empty level with INIT status, which shows as an empty string.
     */
    private void init()
    {
        sendPropertyChange("Battery Level", "");
        updateStatus(ERROR_CODE.INIT);
        timeout_ = null;
    }
    
    protected void sendPropertyChange(String name, String value)
    {
        // Property changes travel the same consumer path as requests, so nothing is published
        // while unlinked.
        sendEvent(new PropertyChangeRoutable(this, name, null, value));
    }
    
    private void updateStatus(ERROR_CODE status)
    {
        sendPropertyChange(ERROR_CODE_PROPERTY, status.toString());
    }
    
    
    /** -- our push consumer to send out requests. */
    private PushConsumer consumer_ = null;

};
