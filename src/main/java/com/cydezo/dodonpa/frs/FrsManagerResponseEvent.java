package com.cydezo.dodonpa.frs;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;

/**
 * Event sent by a FrsManager to indicate the result of a command (Read/Write)
 * request
 * 
 */
public class FrsManagerResponseEvent extends Event
{    
    private final FrsBaseRecord record_;
    private final FrsTargetDevice target_;
    private final FrsResponseStatus status_;
    private final Action action_;
    
    // The source information comes from the FrsManagerCommandEvent.
    private FrsManagerCommandSource source_;
    /**
     * The READ and WRITE values are set by the constructor used, not by which operation produced
     * the event. The two-argument constructor always gives WRITE, and the three-argument one
     * always gives READ.
     */
    public enum Action {
        WRITE,
        READ,
        WRITE_PROGRESS,
        READ_PROGRESS
    };
    
    /**
     * Constructor for setting error code values
     * @param target Device attempted to be targeted by the Request Event generator
     * @param status Status to be associated with response
     */
    public FrsManagerResponseEvent( FrsTargetDevice target, FrsResponseStatus status )
    {
        super( EventType.FRS_MANAGER_RSP );
        target_ = target;
        status_ = status;
        // Error or write result. It carries no record, so getRecord() returns null.
        record_ = null;
        action_ = Action.WRITE;
    }
    
    /**
     * Constructor for read command responses
     * @param target Device attempted to be targeted by the Request Event generator
     * @param status Status to be associated with response
     * @param record Record to be associated with response
     */
    public FrsManagerResponseEvent( FrsTargetDevice target, FrsResponseStatus status, FrsBaseRecord record )
    {
        super( EventType.FRS_MANAGER_RSP );
        target_ = target;
        status_ = status;
        record_ = record;
        // A read failure built here may carry a null record. Callers should check isValid() before
        // using getRecord().
        action_ = Action.READ;
    }
    
    /**
     * "Progress" ctor.
     * @param target Device the operation is performed on
     * @param action Progress action
     * @param offset Current offset
     */
    public FrsManagerResponseEvent( FrsTargetDevice target, Action action, int offset )
    {
        super( EventType.FRS_MANAGER_RSP );
        target_ = target;
        status_ = FrsResponseStatus.SUCCESS;
        // A progress event packs the offset into a MISCELLANEOUS record instead of a separate
        // field, and its status is always SUCCESS.
        record_ = new FrsBaseRecord( FrsRecordType.MISCELLANEOUS, offset );
        action_ = action;
    }
    
    public FrsBaseRecord getRecord()
    {
        return record_;
    }
    
    public FrsTargetDevice getTarget() {
        return target_;
    }
    
    public FrsResponseStatus getStatus()
    {
        return status_;
    }
    
    public Action getAction()
    {
        return action_;
    }
    
    public boolean isProgressAction()
    {
        return (action_ == Action.READ_PROGRESS ||
                action_ == Action.WRITE_PROGRESS);
    }
    
    public boolean isSuccessful()
    {
        return status_ == FrsResponseStatus.SUCCESS;
    }
    
    public boolean isValid()
    {
        // An empty record counts as a valid read result, even though it is not successful.
        return ( ( status_ == FrsResponseStatus.SUCCESS ) ||
                 ( status_ == FrsResponseStatus.READ_RECORD_EMPTY ) );
    }    
    
    public String getErrorCodeString()
    {
        return status_.toString();
    }
    
    public FrsResponseStatus getErrorCode()
    {
        return status_;
    }

    public FrsManagerCommandSource getSource()
    {
        return source_;
    }

    public void setSource( FrsManagerCommandSource source )
    {
        source_ = source;
    }
}
