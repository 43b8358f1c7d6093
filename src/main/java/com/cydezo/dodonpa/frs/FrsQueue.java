/*
 * Keeps FRS records queued for writing in push order and, keyed by record type, the last record
 * pushed of each type, so a record read back can be compared with it. One write iterator is cached
 * and shared between getIterator calls until clear or forceNew replaces it.
 */
package com.cydezo.dodonpa.frs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FrsQueue
{
    private ArrayList<FrsBaseRecord>                frsWriteQueue_ = new ArrayList<FrsBaseRecord>();
    private Iterator<FrsBaseRecord>                 iterator_ = null;
    private HashMap<FrsRecordType, FrsBaseRecord>   frsVerify_ = new HashMap<FrsRecordType, FrsBaseRecord>();

    public void clear()
    {
        iterator_ = null;
        frsWriteQueue_.clear();
        frsVerify_.clear();
    }
    
    public void push( FrsBaseRecord record )
    {
        frsWriteQueue_.add( record );
        // A second record of the same type stays in the write list but replaces the first for
        // verification.
        frsVerify_.put( record.getRecordType(), record );
    }
    
    public Iterator<FrsBaseRecord> getIterator( boolean forceNew )
    {
        if( iterator_ == null || forceNew )
        {
            iterator_ = frsWriteQueue_.iterator();
        }
        return iterator_;
    }
    
    public boolean frsVerify( FrsBaseRecord record )
    {
        FrsBaseRecord expected = frsVerify_.get( record.getRecordType() );
        if( expected == null )
        {
            return false;
        }
        
        return expected.equals( record );
    }

}
