/*
 * Carries a daemon request to the bootloader manager: the request kind, the HID target to upgrade,
 * and an argument that for DownloadFile is the image file name or URI handed to PackagedImage.
 */
package com.cydezo.dodonpa.bootloader.im;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.HCommTarget;

public class ImBootloaderDaemonRequestEvent extends Event {
	
	public enum Request {
		DownloadFile
	}

	public ImBootloaderDaemonRequestEvent(Request type, HCommTarget target, String argument) {
		super(Event.EventType.IM_BL_DAEMON_REQUEST);
		type_ = type;
		target_ = target;
		argument_ = argument;
	}
	
	public Request getRequestType() { return type_; }
	public HCommTarget getTarget() { return target_; }
	public String getArgument() { return argument_; }
	
	private final Request type_;
	private final String argument_;
	private final HCommTarget target_;

}
