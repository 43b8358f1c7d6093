/*
 * Starts the application from the bootloader. It asks for status, sends LAUNCH when the response
 * says the image is launchable, and succeeds once the application reports itself connected. A
 * non-launchable response ends it with failure. inBootloader_ tracks the bootloader connection, so
 * a bootloader that reappears after a disconnect triggers one fresh status request.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.events.BootloaderConnectionStatusEvent;
import com.cydezo.cyclone.events.ConnectionStatusEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbCommandEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent;

public class UnitTestLauncher extends UnitTestProcess {
	private boolean inBootloader_;
	private String filename_ = null;

	public UnitTestLauncher(UnitTestProcess parent) {
		super(parent, "Launcher");
	}

	@Override
	public void handleEvent(Event event) {
		if (event.getType() == EventType.CONNECTION_STATUS) {
			if (((ConnectionStatusEvent)event).isDeviceConnected()) {
				end(true);
			}
		}
		if (event.getType() == EventType.BOOTLOADER_CONNECTION_STATUS) {
			// Example: start sets inBootloader_ true, so the first connected report sends nothing;
			// a disconnect clears it, and the next connected report sends one STATUS_REQUEST.
			if (((BootloaderConnectionStatusEvent)event).isDeviceConnected() && !inBootloader_) {
				if (!inBootloader_) {
					sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.STATUS_REQUEST));
				}
				inBootloader_ = true;
			} else if (!((BootloaderConnectionStatusEvent)event).isDeviceConnected()) {
				inBootloader_ = false;
			}
		}
		if (event.getType() == EventType.BOOTLOADER_USB_STATUS_EVENT) {
			BootloaderUsbStatusResponseEvent ev = (BootloaderUsbStatusResponseEvent)event;
			// Every launchable response sends LAUNCH, including responses to requests sent after a
			// reconnect.
			if (ev.isLaunchable()) {
				sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.LAUNCH));
			} else {
				end(false);
			}
		}
	}

	@Override
	public void start(String filename) {
		this.filename_ = filename;
		// Set true because start itself sends the first status request, which keeps a following
		// bootloader-connected report from sending a second.
		this.inBootloader_ = true;
		sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.STATUS_REQUEST));
	}

}
