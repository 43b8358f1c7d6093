package com.cydezo.dodonpa.frs;

/**
 * Describes write response from FRS write operation.
 * 
 */
public enum FrsWriteResponseStatus 
{
	/** Word received; awaiting completion */
	WORD_RECEIVED(null),
	/** Unrecognized FRS type */
	UNRECOGNIZED_FRS_TYPE(FrsResponseStatus.UNRECOGNIZED_FRS_TYPE),
	/** Firmware device is busy */
	DEVICE_BUSY(FrsResponseStatus.DEVICE_BUSY),
	/** Write complete */
	WRITE_COMPLETE(FrsResponseStatus.SUCCESS),
	/** Device is ready for write */
	READY(null),
	/** Write failed */
	FAILED(FrsResponseStatus.WRITE_FAILED),
	/** Unexpected data received */
	UNEXPECTED_DATA(null),
	/** Invalid length for write */
	INVALID_LENGTH(FrsResponseStatus.WRITE_INVALID_LENGTH),
	/** Record was valid */
	RECORD_VALID(null),
	/** Record was not valid */
	RECORD_INVALID(FrsResponseStatus.WRITE_RECORD_INVALID),
	/** Write device error */
	WRITE_DEVICE_ERROR(FrsResponseStatus.DEVICE_ERROR),
	/** Unrecognized response */
	UNRECOGNIZED_RESPONSE(FrsResponseStatus.UNRECOGNIZED_STATUS);
	
	/**
	 * Null for intermediate replies (word received, ready, record valid, unexpected data). Those
	 * carry no final outcome of the write.
	 */
	private FrsResponseStatus systemStatus_;
	
	FrsWriteResponseStatus(FrsResponseStatus systemStatus) {
		systemStatus_ = systemStatus;
	}
	
	/**
	 * Gets the system response status for this write response status
	 * 
	 * @return Returns system response status
	 */
	protected FrsResponseStatus getSystemStatus() { return systemStatus_; }
}
