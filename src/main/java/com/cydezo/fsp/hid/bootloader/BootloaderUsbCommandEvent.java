/*
 * Event that wraps a USB boot command message for the bootloader.
 */
package com.cydezo.fsp.hid.bootloader;

import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutUSBBootCommand;

public class BootloaderUsbCommandEvent extends FspHidEvent {
	
	/**
	 * The message carries the ordinal, so NOP is 0 and READVER is 6; reordering these constants
	 * changes the code that is sent.
	 */
	public static enum Command{
		NOP, LAUNCH, VERIFY, PROGRAM, STATUS_REQUEST, ABORT, READVER
	}

	public BootloaderUsbCommandEvent(Command cmd) {
		super(EventType.BOOTLOADER_USB_COMMAND_EVENT);
		FreespaceMsgOutUSBBootCommand msg = new FreespaceMsgOutUSBBootCommand();
		setHidOutMsg(msg);
		msg.setCommand(cmd.ordinal());
	}
}
