package com.cydezo.dodonpa.frs;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;

/**
 * Commands to be processed by the FrsManager state machine.
 * 
 */
public class FrsManagerCommandEvent extends Event
{
    /**
     * Which constructor builds the event fixes the action. The manager reads it through this
     * package-level accessor.
     */
    protected enum Action {
        WRITE,
        READ,
        RESET
    };
    
    private final Action action_;
    private final FrsBaseRecord record_;
    private final FrsTargetDevice target_;
    private final FrsRecordType recordType_;
    
    // This field will be set by whoever sends this event.
    private FrsManagerCommandSource source_;
    
    /**
     * Constructor for Write requests
     * 
     * @param target FRS-supporting device to write data to
     * @param record FRS record to write
     */
    public FrsManagerCommandEvent( FrsTargetDevice target, FrsBaseRecord record )
    {
        super( EventType.FRS_MANAGER_CMD );
        action_ = Action.WRITE;
        target_ = target;
        record_ = record;
        // The record type is taken from the record, so a null record throws here.
        recordType_ = record.getRecordType();
    }
    
    /**
     * Constructor for Read requests
     * 
     * @param target FRS-supporting device record to read from
     * @param recordType type of the FRS record to read
     */
    public FrsManagerCommandEvent( FrsTargetDevice target, FrsRecordType recordType )
    {
        super( EventType.FRS_MANAGER_CMD );
        action_ = Action.READ;
        target_ = target;
        // A read carries no record. The manager builds its own record from recordType_.
        record_ = null;
        recordType_ = recordType;
    }
    
    /**
     * Constructor for reset command
     */
    public FrsManagerCommandEvent()
    {
        super( EventType.FRS_MANAGER_CMD );
        action_ = Action.RESET;
        // The target and record type are null, and the manager ignores them for RESET.
        target_ = null;
        record_ = null;
        recordType_ = null;
    }
    
    protected Action getAction()
    {
        return action_;
    }
    
    protected FrsBaseRecord getRecord()
    {
        return record_;
    }
    
    protected FrsTargetDevice getTarget()
    {
        return target_;
    }

    protected FrsRecordType getRecordType()
    {
        return recordType_;
    }

    protected FrsManagerCommandSource getSource()
    {
        return source_;
    }

    public void setSource( FrsManagerCommandSource source )
    {
        source_ = source;
    }    
}
