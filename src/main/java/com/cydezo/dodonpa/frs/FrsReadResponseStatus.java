package com.cydezo.dodonpa.frs;

/**
 * Read outcomes with the system status each maps to; null means there is no system equivalent.
 */
public enum FrsReadResponseStatus
{
    // Local (internal) status 
    NO_ERR( null ),
    
    // FRS Manager-level error
    UNRECOGNIZED_FRS_TYPE( FrsResponseStatus.UNRECOGNIZED_FRS_TYPE ),  // frs_mgr -- No FRS handler registered for the requested FrsType
    DEVICE_BUSY( FrsResponseStatus.DEVICE_BUSY ),            // frs_mgr -- FRS Mgr within device is busy doing another request
    
    // FRS handler (e.g. LED/Sensor/etc) response
    READ_COMPLETE( FrsResponseStatus.SUCCESS ),          // 1-block completed, and there were no additional blocks.
    OFFSET_OUT_OF_RANGE( null ),    // Offset of read was equal to the size of the FRS record.
    RECORD_EMPTY( FrsResponseStatus.READ_RECORD_EMPTY ),           // Offset of read was 0 and the size of the FRS record was 0.
    BLOCK_COMPLETE( null ),        	// 1-block completed by there are more blocks in the FRS record.
    BLOCK_READ_COMPLETE( null ),	// Request completed and there are no more for this FrsType
    READ_DEVICE_ERROR( FrsResponseStatus.DEVICE_ERROR ),      // Device error
    UNRECOGNIZED_RESPONSE( FrsResponseStatus.UNRECOGNIZED_STATUS );  // Unable to determine response
    
    private FrsResponseStatus systemStatus_;
    FrsReadResponseStatus( FrsResponseStatus status )
    {
    	systemStatus_ = status;
    }
    
    protected FrsResponseStatus getSystemStatus()
    {
    	return systemStatus_;
    }
}
