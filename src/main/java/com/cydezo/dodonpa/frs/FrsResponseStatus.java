package com.cydezo.dodonpa.frs;

/**
 * Describes the response status for firmware records.
 * 
 */
public enum FrsResponseStatus
{
	/** The operation was successful if completed */
	SUCCESS,
	/** Manager is busy */
	MANAGER_BUSY,
	/** Manager operation timed out */
	MANAGER_TIMEOUT,
	/** Unknown FRS type */
	UNRECOGNIZED_FRS_TYPE,
	/** Firmware device is busy */
	DEVICE_BUSY,
	/** Failed to write to firmware */
	WRITE_FAILED,
	/** Invalid length specified for write */
	WRITE_INVALID_LENGTH,
	/** Write record was invalid */
	WRITE_RECORD_INVALID,
	/** Read record was empty */
	READ_RECORD_EMPTY,
	/** Unrecognized status code */
	UNRECOGNIZED_STATUS,
	/** Manager write timed out */
	MANAGER_WRITE_TIMEOUT,
	/** Manager read offset has error */
	MANAGER_READ_OFFSET_ERROR,
	/** Manager read range error */
	MANAGER_READ_RANGE_ERROR,
	/** Manager write offset has error */
	MANAGER_WRITE_OFFSET_ERROR,
	/** Manager write offset skipped */
	MANAGER_WRITE_OFFSET_SKIPPED,
	/** Internal failure occurred in device */
	DEVICE_ERROR,
}
