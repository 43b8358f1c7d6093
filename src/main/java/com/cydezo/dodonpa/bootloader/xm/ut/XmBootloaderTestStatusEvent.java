/*
 * Reports the outcome of one bootloader test step as a TEST_STATUS event. Each constructor sets
 * the status, and may add either the expected and actual DFU errors or the FRS programming status;
 * fields that are not given stay null.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.dodonpa.frs.FrsResponseStatus;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent.DfuError;

public class XmBootloaderTestStatusEvent extends Event
{
	public enum Status {PROGRAMMING, PROGRAMMING_ERROR, VALIDATING, PASSED, FAILED, TIMEOUT};
	private Status status_;
	private DfuError expected_;
	private DfuError actual_;
	private FrsResponseStatus programmingStatus_;

	public XmBootloaderTestStatusEvent(Status status)
	{
		super(EventType.TEST_STATUS);
		status_ = status;
	}
	public XmBootloaderTestStatusEvent(Status status, DfuError expected, DfuError actual)
	{
		this(status);
		expected_ = expected;
		actual_ = actual;
	}
	public XmBootloaderTestStatusEvent(Status status, FrsResponseStatus programmingStatus)
	{
		this(status);
		programmingStatus_ = programmingStatus;
	}
	public XmBootloaderTestStatusEvent.Status getStatus()
	{
		return status_;
	}
	public DfuError getExpected()
	{
		return expected_;
	}
	public DfuError getActual()
	{
		return actual_;
	}
	public String getDisplayStatus()
	{
	    // Only PROGRAMMING_ERROR adds the programming status, for example "PROGRAMMING_ERROR: "
	    // followed by that status; every other status shows just the enum name.
	    if (status_ == Status.PROGRAMMING_ERROR)
	    {
	        return status_ + ": " + programmingStatus_;
	    }
	    
	    return status_ + "";
	}
}
