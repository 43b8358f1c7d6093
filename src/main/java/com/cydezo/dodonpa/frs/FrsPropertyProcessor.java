/*
 * Runs an FRS read test over an event channel. A "TEST" property picks the loopback or dongle
 * target and starts reading every FrsRecordType in enum order, one FRS_REQ command at a time. Each
 * READ response is reported as a property-change event named after the record type, and then the
 * next type is requested, until the index passes the last type and "FRS_DONE" is sent. Responses
 * not tagged with this panel's source are ignored, and nothing is sent until link supplies a
 * consumer.
 */
package com.cydezo.dodonpa.frs;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;

import java.beans.PropertyChangeEvent;

/// <summary>
/// Tester for FRS functionality
/// </summary>
public class FrsPropertyProcessor implements PushProcessor
{
    private static final Event.EventType[] EVENTS_DESIRED = {
        Event.EventType.KEY_EVENT,
        Event.EventType.FRS_MANAGER_RSP
    };

    private static final Event.EventType[] EVENTS_SUPPLIED = {
        Event.EventType.FRS_REQ
    };
	
	private PushConsumer   eventChannel_;
	private FrsTargetDevice uiTargetDevice_;
	private FrsRecordType	uiRecordType_;
    private FrsBaseRecord   readRecord_;
    /**
     * Position in FrsRecordType.values() of the type being read; uiRecordType_ holds that type.
     */
    private int index_ = 0;
	
	public FrsPropertyProcessor()
	{
        uiTargetDevice_ = FrsTargetDevice.LOOP;
	}

    @Override
    public Event.EventType[] getEventsDesired() {
        return EVENTS_DESIRED;
    }

    @Override
    public void push(Event event) {
        switch(event.getType()) {
        case FRS_MANAGER_RSP:
            handleFrsManagerResponse((FrsManagerResponseEvent)event);
            break;
        }        
    }
    	
    public void propertyChange( PropertyChangeEvent evt )
    {
    	if( evt.getPropertyName().equals( "Target Device" ))
        {
    	    try
    	    {
        		// An unrecognised device name makes valueOf throw IllegalArgumentException, which
        		// is swallowed, so the previous target stays selected.
        		uiTargetDevice_ = FrsTargetDevice.valueOf( ControlPanelComboBox.parsePropertyValue( ( String )evt.getNewValue() ) );
    	    }
    	    catch( IllegalArgumentException e)
    	    {
    	    	
    	    }
        }
        else if( evt.getPropertyName().equals( "Read" ))
        {
            // uiRecordType_ is set only by runTest, so a Read before any TEST run sends nothing.
            if( evt.getNewValue().equals( "true" ) && uiRecordType_ != null )
            {
                FrsManagerCommandEvent rdCmd = new FrsManagerCommandEvent( uiTargetDevice_, uiRecordType_ );
    		    sendEvent( rdCmd );
            }
        }
        else if( evt.getPropertyName().equals( "TEST" ))
        {
        	if( evt.getNewValue().equals( "LOOP" ))
        	{
            	uiTargetDevice_ = FrsTargetDevice.LOOP;
        	}
        	else // DONGLE
        	{
            	uiTargetDevice_ = FrsTargetDevice.DONGLE;
        	}
    	    runTestInit();
        }
    }

    /*
     * Response from FRS Manager/device.
     */
    private void handleFrsManagerResponse( FrsManagerResponseEvent rsp ) 
    {
        // sendEvent stamps QA_TEST_PANEL on every command it sends, so this drops replies to other
        // requesters' commands.
        if( rsp.getSource()!= FrsManagerCommandSource.QA_TEST_PANEL ) 
        {
            return;
        }
        
        switch(rsp.getAction()) 
        {
            case READ:
            {
                // A timeout reports WAITING and rewinds index_ without sending another request, so
                // the sequence stops until another TEST starts it.
                if( rsp.getErrorCodeString().equals("MANAGER_TIMEOUT") )
                {
                	sendPropertyChange( "WAITING", "Waiting for device" );
                	index_ = 0;
                }
                else if( rsp.getErrorCodeString().equals("SUCCESS") )
                {
                    readRecord_ = rsp.getRecord();
                    if( readRecord_ != null )
                    {
                        sendPropertyChange( uiRecordType_.name(), rsp.getErrorCodeString() + " - " + readRecord_.getLength() + " Words" );
                    }
                    else
                    {
                        // Without a record there is no length to report.
                        sendPropertyChange( uiRecordType_.name(), rsp.getErrorCodeString() );
                    }
                	// This advance also follows the reply to a manual Read, so that reply
                	// continues the sequence from the current index; error codes other than a
                	// timeout are reported and passed over the same way below.
                	index_++;
                    runTest();
                }
                else
                {
                    sendPropertyChange( uiRecordType_.name(), rsp.getErrorCodeString() );
                	index_++;
                    runTest();
                }
                break;
            }

        }

    }

    public void link( PushConsumer consumer )
    {
        eventChannel_ = consumer;
    }

    public void unlink( )
    {
        eventChannel_ = null;
    }
    
    private void runTestInit()
    {
        index_ = 0;
        runTest();
    }

    private void runTest()
    {
        
    	// Once index_ reaches the number of types, each has been requested once, and FRS_DONE is
    	// sent with a null value.
    	if( index_ >= FrsRecordType.values().length )
    	{
    		sendPropertyChange( "FRS_DONE", null );
    	}
    	else
    	{
	        uiRecordType_ = FrsRecordType.values()[ index_ ];

	        FrsManagerCommandEvent rdCmd = new FrsManagerCommandEvent( uiTargetDevice_, uiRecordType_ );
		    sendEvent( rdCmd );
    	}
    }
    
    private boolean sendPropertyChange( String name, String value )
    {
        return sendEvent( new PropertyChangeRoutable( this, name, null, value ) );
    }


    /**
     * Returns false without sending when unlinked or given null; otherwise command events get the
     * QA_TEST_PANEL source before being pushed, which is what lets handleFrsManagerResponse accept
     * their replies.
     */
    public boolean sendEvent( Event ev )
    {
        if( eventChannel_ == null || ev == null )
        {
        	return false;
        }
        else
        {
            if( ev instanceof FrsManagerCommandEvent )
            {
                ((FrsManagerCommandEvent)ev).setSource( FrsManagerCommandSource.QA_TEST_PANEL );
            }
            eventChannel_.push( ev );
        }
        
        return true;
    }

    @Override
    public Event.EventType[] getEventsSupplied() 
    {
        return EVENTS_SUPPLIED;
    }
}
