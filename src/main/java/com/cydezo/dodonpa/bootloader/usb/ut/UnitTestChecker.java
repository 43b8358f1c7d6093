/*
 * Waits until the device has settled in one mode, then ends successfully. Settled means three
 * connected reports in a row from the application, or three from the bootloader plus a status
 * response. The application and bootloader counters reset each other, so only consecutive reports
 * of the same kind count. While the bootloader is connected and no status has arrived, it sends a
 * status request on every connected report. The is* queries then let a parent choose between
 * launching and downloading.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.BootloaderConnectionStatusEvent;
import com.cydezo.cyclone.events.ConnectionStatusEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbCommandEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent;

public class UnitTestChecker extends UnitTestProcess {
	/**
	 * Example: bootloader, bootloader, then application leaves loaderCount_ at 0 and appCount_ at
	 * 1; two more application reports reach 3 and end with true.
	 */
	private static final int CONNECT_EVENT_THRESHOLD = 3;
	private BootloaderUsbStatusResponseEvent lastEvent_ = null;
	private int appCount_ = 0;
	private int loaderCount_ = 0;
	private String filename_ = null;
	public UnitTestChecker(UnitTestProcess parent) {
		super(parent, "Status Check");
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.getType()) {
		case CONNECTION_STATUS:
			if (((ConnectionStatusEvent)event).isDeviceConnected()) {
				appCount_++;
				loaderCount_ = 0;
				if (appCount_ >= CONNECT_EVENT_THRESHOLD) {
					end(true);
				}

			}
			break;
		case BOOTLOADER_CONNECTION_STATUS:
			if (((BootloaderConnectionStatusEvent)event).isDeviceConnected()) {
				loaderCount_++;
				appCount_ = 0;
				// A status request goes out on each bootloader-connected report until a response
				// is stored in lastEvent_.
				if (lastEvent_ == null) {
					sendEvent(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.STATUS_REQUEST));
				}
				if (lastEvent_ != null && loaderCount_ >= CONNECT_EVENT_THRESHOLD) {
					end(true);
				}
			}
			break;
		case BOOTLOADER_USB_STATUS_EVENT:
			lastEvent_ = (BootloaderUsbStatusResponseEvent)event;
			// Covers a status response that arrives after the third bootloader report; if it
			// arrives earlier, the third report itself ends the check.
			if (lastEvent_ != null && loaderCount_ >= CONNECT_EVENT_THRESHOLD) {
				end(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void start(String filename) {
		// Only the counters are cleared; lastEvent_ keeps any status response stored by an earlier
		// run.
		this.appCount_ = 0;
		this.loaderCount_ = 0;
		this.filename_ = filename;
	}

	/**
	 * Both this and isFlashBad return false unless at least one bootloader report and a status
	 * response have been seen.
	 */
	public boolean isReadyToLaunch() {
		if (loaderCount_ > 0 &&
				lastEvent_ != null &&
				lastEvent_.isFlashValid()) {
			return true;
		}
		return false;
	}

	public boolean isFlashBad() {
		if (loaderCount_ > 0 &&
				lastEvent_ != null &&
				!lastEvent_.isFlashValid()) {
			return true;
		}
		return false;
	}

	public boolean isInApplication() {
		return appCount_ > 0;
	}

}
