package com.cydezo.dodonpa.bootloader.im;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * Reports upgrade progress (the argument is a percentage), success, or failure; failure also
 * carries the status response, or only its reason when the image could not be loaded.
 */
public class ImBootloaderDaemonResponseEvent extends Event {
	
	public enum Response {
		Progress, 
		Success, 
		Failure
	}

	public ImBootloaderDaemonResponseEvent(Response type, String argument, DfuStatusResponseEvent dfuStatusResponse) {
		super(Event.EventType.IM_BL_DAEMON_RESPONSE);
		type_ = type;
		argument_ = argument;
		dfuStatusResponse_ = dfuStatusResponse;
	}
	
	public ImBootloaderDaemonResponseEvent(Response type, String argument) {
		this(type, argument, null);
	}

	public Response getRequestType() { return type_; }
	public String getArgument() { return argument_; }
	public DfuStatusResponseEvent getDfuStatusResponse() { return dfuStatusResponse_; }
	
	private final Response type_;
	private final String argument_;
	private final DfuStatusResponseEvent dfuStatusResponse_;

}
