/*
 * Connects a control panel to the FRS manager. It turns property changes into
 * FrsManagerCommandEvents stamped with the FRS_MANAGER_UI source. It turns responses carrying that
 * source back into "Read result", "Read record" and "Write result" properties. The target device,
 * record type and write text are stored as they change and are only used when a "Read", "Write" or
 * "Clear" property fires. The UI shows final READ and WRITE outcomes only, so progress responses
 * are dropped.
 */
package com.cydezo.dodonpa.frs;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;

import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

/**
 * The UI class used for interacting with a FrsManager object. This class
 * provides an example of how events should be passed over an event channel to a
 * FrsManager in order to read and write records, as well as receive the
 * response data.
 * 
 */
public class FrsManagerUi implements PushProcessor
{
    /**
     * Only manager responses are delivered here, and they are handled in push().
     */
    private static final Event.EventType[] EVENTS_DESIRED =
        new Event.EventType[] { Event.EventType.FRS_MANAGER_RSP };

    private static final Event.EventType[] EVENTS_SUPPLIED =
        new Event.EventType[] { Event.EventType.FRS_REQ };

    private final Logger log_ = Logger.getLogger( FrsManagerUi.class.getName( ) );

    private PushConsumer eventChannel_;

    /**
     * Rebuilt from the comma list on every Write, so the initial single 0 is never sent.
     */
    private int[] uiWriteValue_ = {0};
    
    /**
     * Stays null until "Write value" arrives, and while it is null a Write reports an error
     * instead of sending.
     */
    private String uiWriteValueString_;

    /**
     * Both selections start as null, and commands are built with whatever is held at the time.
     */
    private FrsTargetDevice uiTargetDevice_;

    private FrsRecordType uiRecordType_;

    @Override
    public Event.EventType[] getEventsDesired()
    {
        return EVENTS_DESIRED;
    }

    @Override
    public void push( Event event )
    {
        // Only FRS_MANAGER_RSP is acted on, and other types fall through.
        switch ( event.getType() )
        {
            case FRS_MANAGER_RSP:
                handleFrsManagerResponse( (FrsManagerResponseEvent) event );
                break;
        }
    }


    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        if ( evt.getPropertyName( ).equals( "Target Device" ) )
        {
            try
            {
                // The combo text is reduced by parsePropertyValue and matched against the enum
                // constant names. An unknown name throws IllegalArgumentException, which is
                // swallowed, so the previous selection stays.
                uiTargetDevice_ =
                    FrsTargetDevice.valueOf( ControlPanelComboBox.parsePropertyValue( (String) evt.getNewValue( ) ) );
            }
            catch ( IllegalArgumentException e )
            {
            }
        }
        else if ( evt.getPropertyName( ).equals( "Record" ) )
        {
            try
            {
                uiRecordType_ =
                    FrsRecordType.valueOf( ControlPanelComboBox.parsePropertyValue( (String) evt.getNewValue( ) ) );
            }
            catch ( IllegalArgumentException e )
            {
            }
        }
        else if ( evt.getPropertyName( ).equals( "Read" ) )
        
        {
            // Read, Write and Clear act only when the new value equals the String "true".
            if ( evt.getNewValue( ).equals( "true" ) )
            {
                FrsManagerCommandEvent rdCmd =
                    new FrsManagerCommandEvent( uiTargetDevice_, uiRecordType_ );
                sendEvent( rdCmd );
                // Clears the shown result right away, and the manager's response fills it in
                // later.
                sendPropertyChange( "Read result", "" );
            }
        }
        else if ( evt.getPropertyName( ).equals( "Write" ) )
        {
            if ( evt.getNewValue( ).equals( "true" ) )
            {
                if ( uiWriteValueString_ == null )
                {
                    sendPropertyChange( "Write result",
                                        "Error: Write value not entered." );
                    return;
                }
                // For example, "0x10, 5" gives {16, 5}, while "1,,2" fails on the empty middle
                // entry. split drops trailing empty strings, so "1,2," is accepted as two values.
                String[] s = uiWriteValueString_.split( "," );
                uiWriteValue_ = new int[ s.length ];
                for ( int i = 0; i < s.length; i++ )
                {
                    s[ i ] = s[ i ].trim( );
                    if ( s[ i ] == null || s[ i ].equals( "" ) )
                    {
                        sendPropertyChange( "Write result",
                                            "Error: Found empty entry for a write value number." );
                        return;
                    }
                    try
                    {
                        // The value is parsed as a long and then cast, so only the low 32 bits are
                        // kept. For example, "0xFFFFFFFF" becomes -1.
                        if ( s[ i ].startsWith( "0x", 0 ) )
                        {
                            uiWriteValue_[ i ] =
                                (int) Long.parseLong( s[ i ].substring( 2 ), 16 );
                        }
                        else
                        {
                            uiWriteValue_[ i ] = (int) Long.parseLong( s[ i ] );
                        }
                    }
                    catch ( NumberFormatException e )
                    {
                        // On any parse failure the error is shown and no command is sent.
                        sendPropertyChange( "Write result",
                                            "Parsing error: "
                                                + e.getMessage( ) );
                        return;
                    }
                }
                FrsManagerCommandEvent wrCmd =
                    new FrsManagerCommandEvent( uiTargetDevice_,
                                                new FrsBaseRecord( uiRecordType_,
                                                                   uiWriteValue_ ) );
                sendEvent( wrCmd );
                sendPropertyChange( "Write result", "" );
            }
        }
        else if ( evt.getPropertyName( ).equals( "Write value" ) )
        {
            // The text is only stored here and is parsed when Write fires.
            uiWriteValueString_ = (String) evt.getNewValue( );
        }
        else if ( evt.getPropertyName( ).equals( "Clear" ) )
        {
            if ( evt.getNewValue( ).equals( "true" ) )
            {
                // The record is built from the type alone, and the manager treats a zero-length
                // record as a clear request.
                FrsManagerCommandEvent clrCmd =
                    new FrsManagerCommandEvent( uiTargetDevice_,
                                                new FrsBaseRecord( uiRecordType_ ) );
                sendEvent( clrCmd );
                sendPropertyChange( "Write result", "" );
            }
        }

    }

    /**
     * Responses for other clients, or with no source, are dropped, and progress actions have no
     * case below.
     */
    private void handleFrsManagerResponse( FrsManagerResponseEvent rsp )
    {
        // If the source is not from this UI, then ignore it.
        if ( rsp.getSource( ) != FrsManagerCommandSource.FRS_MANAGER_UI )
            return;
            
        switch ( rsp.getAction( ) )
        {
            case READ:
                sendPropertyChange( "Read result", rsp.getErrorCodeString( ) );
                // SUCCESS shows the record, READ_RECORD_EMPTY shows {EMPTY}, and every other
                // status shows {ERROR}. The log line is labelled with the type currently selected
                // in the UI.
                if ( rsp.isValid( ) )
                {
                    String result;
                    if ( rsp.getStatus( ) == FrsResponseStatus.SUCCESS )
                        result = rsp.getRecord( ).toString( );
                    else
                        result = "{EMPTY}";
                    log_.info( uiRecordType_.toString( ) + " = " + result );
                    sendPropertyChange( "Read record", result );
                }
                else
                {
                    sendPropertyChange( "Read record", "{ERROR}" );
                }
                break;

            // Manager responses for writes carry the write result
            case WRITE:
                // Error replies built without a record, such as MANAGER_BUSY for a write or a
                // write timeout, also arrive as WRITE and are shown here.
                sendPropertyChange( "Write result", rsp.getErrorCodeString( ) );
                break;
        }
    }

    /**
     * Link is called when this processor is added to an event channel. The
     * consumer passed to this method will be used to send processed events.
     */
    @Override
    public void link( PushConsumer consumer )
    {
        eventChannel_ = consumer;
    }

    /**
     * Called when removed from a channel to notify the processor that it should
     * no longer send messages to the source.
     */
    @Override
    public void unlink()
    {
        eventChannel_ = null;
    }

    private boolean sendPropertyChange( String name, String value )
    {
        // Sends a property change whose old value is null.
        return sendEvent( new PropertyChangeRoutable( this, name, null, value ) );
    }

    private boolean sendEvent( Event ev )
    {
        // While unlinked, nothing is sent and false is returned. Every command is stamped with
        // this UI's source so the manager's responses can be matched back here.
        if ( eventChannel_ != null && ev != null )
        {
            // Set the source for all FrsManagerCommandEvents.
            if ( ev instanceof FrsManagerCommandEvent )
                ((FrsManagerCommandEvent) ev).setSource( FrsManagerCommandSource.FRS_MANAGER_UI );
            eventChannel_.push( ev );
            return true;
        }

        return false;
    }

    @Override
    public Event.EventType[] getEventsSupplied( )
    {
        return EVENTS_SUPPLIED;
    }
}
