/*
 * Runs FRS record reads and writes against a target device as a state machine driven by events.
 * Commands arrive as FRS_MANAGER_CMD events. Device requests go out as FRS_REQ events, and results
 * go back as FrsManagerResponseEvents stamped with the source of the accepted command. A read
 * collects chunks in offset order until READ_COMPLETE. A write goes through request, windowed word
 * streaming with acknowledgements, validation and completion. SYSTEM_TICK events drive the
 * timeouts and retransmissions. One operation runs at a time, and a READ or WRITE that arrives
 * while another is running is answered with MANAGER_BUSY.
 */
package com.cydezo.dodonpa.frs;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.fsp.hid.genericIn.frs.FrsReadResponseEvent;
import com.cydezo.fsp.hid.genericIn.frs.FrsWriteResponseEvent;
import com.cydezo.fsp.hid.genericOut.frs.FrsRequestEvent;

import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

/**
 * FSP State Machine used for reading and writing FRS records to targeted
 * devices.
 * <p>
 * When started, reads are generated as FrsRequestEvents over the event channel,
 * and responses are expected in the form of FrsReadResponseEvents.
 * 
 */
public class FrsManager implements PushProcessor
{
    private final Logger log_ = Logger.getLogger( FrsManager.class
            .getName() );
    
    /**
     * Top-level phase. READ and WRITE commands are accepted only in IDLE, and read or write
     * responses are ignored unless the matching phase is active.
     */
    private enum ManagerState
    {
        IDLE,
        READING,
        WRITING
    };
    
    /**
     * Sub-phase that matters only while WRITING. It moves WRITE_REQ, WRITING, VALIDATING,
     * COMPLETING, or CLEAR_REQ straight to COMPLETING for a zero-length record. Each write status
     * is acted on only in specific sub-phases.
     */
    private enum WritingState
    {
        IDLE,
        WRITE_REQ,
        CLEAR_REQ,
        WRITING,
        VALIDATING,
        COMPLETING
    };
    
    /**
     * These are the types push() dispatches on, and anything else reaching push() falls into its
     * default branch.
     */
    private static final Event.EventType[] EVENTS_DESIRED = new Event.EventType[]
    {
        Event.EventType.FRS_READ_RSP,
        Event.EventType.FRS_WRITE_RSP,
        Event.EventType.SYSTEM_TICK,
        Event.EventType.FRS_MANAGER_CMD
    };
        
    private static final Event.EventType[] EVENTS_SUPPLIED = new Event.EventType[]
    {
        Event.EventType.FRS_REQ
    };
    
    /**
     * Timeouts are counted in SYSTEM_TICK events. The short one covers reads and per-word acks.
     * The long one covers waiting for READY on EFLASH and waiting for the final write status.
     */
    private static final int REQUEST_TIMEOUT_SHORT = 10;
    private static final int REQUEST_TIMEOUT_LONG = 50;
    /**
     * Number of words that may be in flight past the last acknowledged word. The large window is
     * used for EFLASH and the small one for every other target.
     */
    private static final int WINDOW_SIZE_LARGE = 7;
    private static final int WINDOW_SIZE_SMALL = 2;
    /**
     * How many times the next expected word is resent after timeouts before the write fails with
     * MANAGER_WRITE_TIMEOUT. An in-range ack clears the count.
     */
    private static final int RTX_MAX = 3;
    private int windowSize_;
    private int timeoutThreshold_ = REQUEST_TIMEOUT_SHORT;
    private PushConsumer eventChannel_;
    private FrsManagerCommandSource source_;
    private FrsTargetDevice targetDevice_;
    private FrsRecordType recordType_;
    private ManagerState managerState_ = ManagerState.IDLE;
    private WritingState writingState_ = WritingState.IDLE;
    /**
     * During a read this is the next expected chunk offset. During a write it is the index of the
     * next unacknowledged word, and offsetTx_ is the highest word index sent so far.
     */
    private int offset_;
    private int offsetTx_;
    /**
     * Once set, this flag stays set for the whole read, but it is only reported when READ_COMPLETE
     * arrives, so a read with a gap keeps running until the device ends it.
     */
    private boolean readOffsetError_; 
    private FrsBaseRecord record_;
    /**
     * Ticks since the last start, accepted response or reset. It is compared against
     * timeoutThreshold_ in handleSysTick.
     */
    private int sysTickCtr_;
    private int rtxCount_;
    /**
     * When true, skipped or out-of-window write acks are only logged. When false, they abort the
     * write.
     */
    private boolean writeLossTolerant_ = true;
    /**
     * Static, so the flag is shared by every instance and is reached through the static accessors
     * at the end of the class.
     */
    private static boolean legacyMode_ = false;
    
    @Override
    public Event.EventType[] getEventsDesired() { return EVENTS_DESIRED; }
    
    @Override
    public Event.EventType[] getEventsSupplied() { return EVENTS_SUPPLIED; }
    
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // The new value must equal the String "true", so any other value, including a Boolean TRUE
        // object, turns tolerance off.
        if( evt.getPropertyName().equals( "WriteLossTolerant" ) ) {
            if( evt.getNewValue().equals( "true" ) ) writeLossTolerant_ = true;
            else writeLossTolerant_ = false;
         }
    }

    @Override
    /**
     * Main event switching method
     */
    public void push( Event event )
    {
        // The casts rely on each event type being carried by the matching event class.
        switch( event.getType() )
        {
        case FRS_READ_RSP:
            handleReadResponse( (FrsReadResponseEvent) event );
            break;
        case FRS_WRITE_RSP:
            handleWriteResponse( (FrsWriteResponseEvent) event );
            break;
        case SYSTEM_TICK:
            handleSysTick();
            break;
        case FRS_MANAGER_CMD:
            handleFrsManagerCommand( (FrsManagerCommandEvent) event );
            break;
        default:
            break;
        }
    }
    @Override
    public void link( PushConsumer consumer )
    {
        // While unlinked, sendEvent drops every event, but the state changes still happen.
        eventChannel_ = consumer;
    }
    
    @Override
    public void unlink()
    {
        eventChannel_ = null;         
    }

    /**
     * Sends generated events over the event channel
     */
    private boolean sendEvent( Event ev )
    {
        // The source is read at send time, so a response carries whichever client's command last
        // set source_.
        if ( eventChannel_ != null && ev != null )
        {
            // Set the FRS manager command response source information.
            if( ev instanceof FrsManagerResponseEvent )
            {
                FrsManagerResponseEvent rsp = (FrsManagerResponseEvent) ev;
                rsp.setSource( source_ );
            }

            eventChannel_.push( ev );
            return true;
        }
        
        return false;
    }

    // ***************************************************** //
    // ** Methods responsible for handling manager commands ** //
    // ***************************************************** //    
    /**
     * Initializes offset and generates a FSP Read Request
     */
    private void startRead()
    {
        // Starting at offset 0 with a fresh record discards anything left over from an earlier
        // read.
        offset_ = 0;
        sysTickCtr_ = 0;
        readOffsetError_ = false;
        FrsRequestEvent req = new FrsRequestEvent( targetDevice_,
                                                   FrsRequestEvent.FrsReqType.READ,
                                                   offset_,
                                                   recordType_ );
        record_ = new FrsBaseRecord( recordType_ );
        sendEvent( req );
        timeoutThreshold_ = REQUEST_TIMEOUT_SHORT;
        managerState_ = ManagerState.READING;
    }
    
    /**
     * Initializes timeout and writing states and generates a FSP Write Request
     */
    private void startWrite()
    {
        // The write request carries the record length where a read carries the offset. EFLASH gets
        // the long timeout for its READY reply.
        sysTickCtr_ = 0;
        FrsRequestEvent req = new FrsRequestEvent( targetDevice_,
                                                   FrsRequestEvent.FrsReqType.WRITE,
                                                   record_.getLength(),
                                                   record_.getRecordType() );
        sendEvent( req );
        if( targetDevice_ == FrsTargetDevice.EFLASH ) 
            timeoutThreshold_ = REQUEST_TIMEOUT_LONG;
        else
            timeoutThreshold_ = REQUEST_TIMEOUT_SHORT;
        managerState_ = ManagerState.WRITING;
        // For a zero-length record, READY leads straight to the completion wait and no words are
        // sent.
        if( record_.getLength() == 0 ) writingState_ = WritingState.CLEAR_REQ;
        else writingState_ = WritingState.WRITE_REQ;
        
    }
    
    // *********************************************** //
    // ** Methods responsible for handling read responses ** //
    // *********************************************** //
    
    /**
     * When a read response is received, this method checks for validity (matching offset, etc)
     * and accumulate the returned data into a FRSBaseRecord
     */
    private void handleReadResponse( FrsReadResponseEvent rsp )
    {
        if( managerState_ != ManagerState.READING ) return;
        // Any read response restarts the timeout, even one with a mismatched offset.
        sysTickCtr_ = 0;
        
        switch( rsp.getStatus() )
        {
        case NO_ERR:
            // A chunk is taken only at the expected offset. For example, with offset_ 0 a chunk of
            // length 4 at offset 0 is added, offset_ becomes 4 and READ_PROGRESS reports 4. A
            // following chunk that reports offset 8 only sets readOffsetError_.
            if( offset_ == rsp.getOffset() ) 
            {
                record_.accumulate( rsp.getDataAsWords() );
                offset_ += rsp.getLength();
                sendEvent( new FrsManagerResponseEvent( targetDevice_, FrsManagerResponseEvent.Action.READ_PROGRESS,
                           offset_ ) );
            }
            else readOffsetError_ = true;
            break;
        case READ_COMPLETE:
            // The last chunk follows the same offset rule, and an error from any earlier chunk
            // turns the whole read into MANAGER_READ_OFFSET_ERROR with no record.
            if( offset_ == rsp.getOffset() ) record_.accumulate( rsp.getDataAsWords() );
            else readOffsetError_ = true;
            if( readOffsetError_ )
            {
                // reset() runs before the result is sent, so the manager is already IDLE when the
                // client sees the result.
                reset();
                sendEvent( new FrsManagerResponseEvent( targetDevice_,
                                                        FrsResponseStatus.MANAGER_READ_OFFSET_ERROR, null ) );
            }
            else
            {
                reset();
                sendEvent( new FrsManagerResponseEvent( targetDevice_,
                                                        rsp.getStatus().getSystemStatus(), record_.copy() ) );
            }
            break;
        // These device errors end the read with the mapped system status and no record.
        case UNRECOGNIZED_FRS_TYPE:
        case DEVICE_BUSY:
        case READ_DEVICE_ERROR:
        case RECORD_EMPTY:
            reset();
            sendEvent( new FrsManagerResponseEvent( targetDevice_,
                       rsp.getStatus().getSystemStatus(), null ) );
            break;
        case OFFSET_OUT_OF_RANGE:
            reset();
            sendEvent( new FrsManagerResponseEvent( targetDevice_,
                       FrsResponseStatus.MANAGER_READ_RANGE_ERROR, null ) );
            break;
        // Any other status is ignored, so the read continues and may end in a timeout.
        default:
            break;
        }
    }
    
    // ************************************************ //
    // ** Methods responsible for handling write responses  ** //
    // ************************************************ //

    /**
     * Automatically writes out window size words without waiting for ack, unless offset errors occur
     * when user indicates the operation is not loss tolerant 
     */
    private void handleWriteResponse( FrsWriteResponseEvent rsp )
    {
        FrsWriteResponseStatus status;
        
        if( managerState_ != ManagerState.WRITING ) return;
        
        status = rsp.getStatus();
        
        switch( status )
        {
        case WORD_RECEIVED:
            if( writingState_ == WritingState.WRITING )
            {                        
                // Only acks within [offset_, offsetTx_] are used, that is, from the next expected
                // word up to the last word sent. For example, with offset_ 3 and offsetTx_ 5, acks
                // 3, 4 and 5 pass, while 2 and 6 do not.
                if( offset_  <= rsp.getOffset() && offsetTx_ >= rsp.getOffset() )
                {

                    // An ack above offset_ means intermediate acks were lost. In tolerant mode the
                    // window just slides past them.
                    if( offset_ != rsp.getOffset() )
                    {
                        log_.warning( "Write offset skipped. Expected:"
                                + offset_ + ", Received: "  + rsp.getOffset() );
                        if( !writeLossTolerant_ )
                        {
                            reset();
                            sendEvent( new FrsManagerResponseEvent( targetDevice_,
                                                                    FrsResponseStatus.MANAGER_WRITE_OFFSET_SKIPPED ) );
                            break;
                        }
                    }
                    // offset_ moves one past the acknowledged word. After a retransmission,
                    // offsetTx_ is pulled back to that word so the loop below sends the following
                    // words again.
                    offset_ = rsp.getOffset() + 1;
                    if( rtxCount_ != 0 ) 
                    {
                       offsetTx_ = rsp.getOffset();
                       rtxCount_ = 0;
                    }
                    sysTickCtr_ = 0;
                    // Refills the window, stopping at the last index, length - 1. For example,
                    // with window 2 and length 5, the ack of word 0 makes offset_ 1 and the loop
                    // sends words 1 and 2 (2 - 0 = 2 ends it). The ack of word 4 makes offset_ 5,
                    // which equals the length and moves the write to VALIDATING.
                    while( ( ( offsetTx_ - ( offset_ - 1 ) ) < windowSize_ ) && ( offsetTx_ < ( record_.getLength() - 1 ) ) )
                    {
                        offsetTx_++;
                        FrsRequestEvent req = new FrsRequestEvent( targetDevice_,
                                offsetTx_, record_.getInt( offsetTx_ ) );
                        sendEvent( req );
                    }
                    sendEvent( new FrsManagerResponseEvent( targetDevice_, 
                                                            FrsManagerResponseEvent.Action.WRITE_PROGRESS , 
                                                            offset_ ) );
                    if( offset_ == record_.getLength() ) writingState_ = WritingState.VALIDATING;
                }
                else
                {
                    // In tolerant mode an out-of-window ack leaves the state and tick counter
                    // alone, so repeated bad acks end in a retransmission or a timeout.
                    if( !writeLossTolerant_ ) {
                        reset();
                        sendEvent( new FrsManagerResponseEvent( targetDevice_,
                                FrsResponseStatus.MANAGER_WRITE_OFFSET_ERROR ) );
                    }
                    log_.warning( "Write offset error. Expected:"
                            + offset_ + ", Received: "  + rsp.getOffset() );
                }
            }
            else
            {
                // Acks received outside the WRITING sub-phase are only logged.
                log_.warning( "write ack: STATE = " + writingState_.toString() );
            }
            break;
        case UNRECOGNIZED_FRS_TYPE:
        case DEVICE_BUSY:
        case WRITE_DEVICE_ERROR:
        case INVALID_LENGTH:
            // These errors end the write only while waiting for READY. Later in the write they are
            // ignored.
            if( (writingState_ == WritingState.WRITE_REQ ) ||
                ( writingState_ == WritingState.CLEAR_REQ ) )
            {
                reset();
                sendEvent( new FrsManagerResponseEvent( targetDevice_,
                                                        rsp.getStatus().getSystemStatus() ) );
            }
            break;
        case RECORD_INVALID:
            // Only meaningful after all words have been acknowledged.
            if( writingState_ == WritingState.VALIDATING )
            {
                reset();
                sendEvent( new FrsManagerResponseEvent( targetDevice_, 
                                                        rsp.getStatus().getSystemStatus() ) );
            }
            break;
        case FAILED:
        case WRITE_COMPLETE:
            // The final outcome is accepted only during the completion wait.
            if( writingState_ == WritingState.COMPLETING )
            {
                reset();
                sendEvent( new FrsManagerResponseEvent( targetDevice_, rsp.getStatus().getSystemStatus() ) );
            }
            break;
        case READY:
            // Streaming starts with word 0 alone, and the rest is released by acks through the
            // window loop. The short timeout now governs each ack.
            if( writingState_ == WritingState.WRITE_REQ )
            {
                sysTickCtr_ = 0;
                // Start sending words from the beginning of the record
                offset_ = 0;
                offsetTx_ = 0;
                rtxCount_ = 0;
                timeoutThreshold_ = REQUEST_TIMEOUT_SHORT;
                FrsRequestEvent req = new FrsRequestEvent( targetDevice_,
                        offset_, record_.getInt( offset_ ) );
                sendEvent( req );                   

                
                writingState_ = WritingState.WRITING;
            }
            else if( writingState_ == WritingState.CLEAR_REQ )
            {
                // A clear has no words to send, so the manager goes straight to waiting, with the
                // long timeout, for the final status.
                sysTickCtr_ = 0;
                writingState_ = WritingState.COMPLETING;
                timeoutThreshold_ = REQUEST_TIMEOUT_LONG;
            }
            break;
        case RECORD_VALID:
            // A valid record moves the write to the completion wait, under the long timeout.
            if( writingState_ == WritingState.VALIDATING )
            {
                sysTickCtr_ = 0;
                writingState_ = WritingState.COMPLETING;
                timeoutThreshold_ = REQUEST_TIMEOUT_LONG;
            }
            break;
        // These two statuses end the write in any sub-phase. Any other status not listed here has
        // no effect.
        case UNEXPECTED_DATA:
            reset();
            sendEvent( new FrsManagerResponseEvent( targetDevice_,
                       FrsResponseStatus.WRITE_FAILED, null ) );
            break;
        case UNRECOGNIZED_RESPONSE:
            reset();
            sendEvent( new FrsManagerResponseEvent( targetDevice_, rsp.getStatus().getSystemStatus() ) );
            log_.warning( status.getSystemStatus().toString() );
        }
    }
    
    /**
     * Reset manager's state
     */
    private void reset()
    {
        // Offsets, record, target and source_ are left as they are, and the next start sets them
        // again.
        sysTickCtr_ = 0;
        managerState_ = ManagerState.IDLE;
        writingState_ = WritingState.IDLE;        
    }
    
    // ************************************************* //
    // ** Method responsible for checking for timeouts occurrences ** //
    // ************************************************* //
    
    private void handleSysTick()
    {
        // Ticks are counted in every phase. In IDLE the count only grows until the next start
        // clears it.
        sysTickCtr_++;
        
        if( sysTickCtr_ < timeoutThreshold_ ) return;
        
        switch( managerState_ )
        {
        case IDLE:
            return;
        case READING:
            // A read times out after timeoutThreshold_ ticks without any read response, and it
            // ends with MANAGER_TIMEOUT and no record.
            sysTickCtr_ = 0;
            managerState_ = ManagerState.IDLE;
            sendEvent( new FrsManagerResponseEvent( targetDevice_,
                                                    FrsResponseStatus.MANAGER_TIMEOUT, null ) );
            break;
        case WRITING:
            // Only the word at offset_ is resent, once per full timeout. With the short timeout of
            // 10, a write that gets no acks is resent at ticks 10, 20 and 30 and fails at tick 40.
            if( writingState_ == WritingState.WRITING )
            {
                if( rtxCount_ < RTX_MAX ) 
                {
                    rtxCount_++;
                    sysTickCtr_ = 0;
                    FrsRequestEvent req = new FrsRequestEvent( targetDevice_,
                                                               offset_, record_.getInt( offset_ ) );
                    sendEvent( req );
                }
                else
                {
                    reset();
                    sendEvent( new FrsManagerResponseEvent( targetDevice_, 
                                                            FrsResponseStatus.MANAGER_WRITE_TIMEOUT ) );
                }
            }
            else
            {
                // A timeout while waiting for READY, validation or the final status fails the
                // write at once.
                reset();
                sendEvent( new FrsManagerResponseEvent( targetDevice_, 
                                   FrsResponseStatus.MANAGER_TIMEOUT ) );
            }
            break;
        }
    }

    // *************************************************** //
    // ** Method responsible for handling FRS manager commands ** //
    // *************************************************** //
    
    private void handleFrsManagerCommand( FrsManagerCommandEvent cmd )
    {
        // Get the request source so UIs can tell which responses are theirs; a rejected command
        // gets its busy reply and the running operation keeps its own source.
        FrsManagerCommandSource runningSource = source_;
        // RESET also overwrites source_, and RESET sends no response.
        source_ = cmd.getSource();
        
        switch( cmd.getAction() )
        {
        case WRITE:
            if( managerState_ != ManagerState.IDLE )
            {
                log_.warning( "WRITE request but not idle: " + managerState_.name() );
                // The busy reply goes to the rejected command's target, and it carries that
                // command's source because source_ is restored only after the send.
                sendEvent( new FrsManagerResponseEvent( cmd.getTarget(),
                                                        FrsResponseStatus.MANAGER_BUSY ) );
                source_ = runningSource;
                return;
            }
            targetDevice_ = cmd.getTarget();
            // The window size is fixed per target before streaming begins.
            if( targetDevice_ == FrsTargetDevice.EFLASH )
            {
                windowSize_ = WINDOW_SIZE_LARGE;
            }
            else {
                windowSize_ = WINDOW_SIZE_SMALL;
            }
            record_ = cmd.getRecord();
            startWrite();
            break;
        case READ:
            if( managerState_ != ManagerState.IDLE )
            {
                log_.warning( "READ request but not idle: " + managerState_.name() );
                // For a command built by the read constructor, cmd.getRecord() is null.
                sendEvent( new FrsManagerResponseEvent( cmd.getTarget(),
                                                        FrsResponseStatus.MANAGER_BUSY, cmd.getRecord() ) );
                source_ = runningSource;
                return;
            }
            targetDevice_ = cmd.getTarget();
            recordType_ = cmd.getRecordType();
            startRead();
            break;
        case RESET:
            // Abandons any running operation without telling the device or the client.
            reset();
            break;
        default:
            break;
        }
       
    }

    /**
     * @return true if legacy mode is currently activated, otherwise false
     */
    public static boolean isLegacyMode()
    {
        // Reads the static flag, so every instance sees the same value.
        return legacyMode_;        
    }

    /**
     * @param legacyMode the mode is activated when true, otherwise it is not activated.
     */
    public static void setLegacyMode( boolean legacyMode )
    {
        // Sets the flag for every instance at once.
        legacyMode_ = legacyMode;
    }    
}
