/*
 * Brings the device into a running application. If the application is already connected, it
 * finishes at once. Otherwise, starting from the bootloader, it checks status, downloads a normal
 * image when the flash is not valid, and then launches. The state machine moves on sub-process
 * results in subProcessEnded, while handleEvent acts only in DISCONNECTED. Any sub-process failure
 * ends it with false.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.BootloaderConnectionStatusEvent;
import com.cydezo.cyclone.events.ConnectionStatusEvent;

public class UnitTestInitializer extends UnitTestProcess {
	private enum State {
		DISCONNECTED,
		CHECKING_STATUS,
		DOWNLOADING,
		LAUNCHING,
		DONE
	}
	private State state_ = State.DISCONNECTED;
	private UnitTestChecker statusChecker_;
	private UnitTestLoader loader_;
	private String filename_;
	public UnitTestInitializer(UnitTestProcess parent) {
		super(parent, "Initializer");
		statusChecker_ = new UnitTestChecker(this);
		// The loader is fixed to programming with no injected fault, so a download here writes an
		// unaltered image.
		loader_ = new UnitTestLoader(this, true, UnitTestLoader.LoadError.NO_ERROR);
		state_ = State.DISCONNECTED;
	}


	@Override
	public void handleEvent(Event event) {
		// Once out of DISCONNECTED, events are not handled at this level.
		switch(state_) {
		case DISCONNECTED:
			handleEventDisconnected(event);
			break;
		default:
			break;
		}

	}

	@Override
	public void start(String filename) {
		this.filename_ = filename;
		state_ = State.DISCONNECTED;
		this.displayStatus("Waiting for connection status event.");
	}
	
	@Override
	public void subProcessEnded(boolean status) {
		if (!status) {
			state_ = State.DONE;
			displayStatus("Initializer failed.");
			end(false);
		}
		else {
			switch(state_) {
			case CHECKING_STATUS:
				// A valid flash skips the download and launches directly; otherwise the image is
				// downloaded first.
				if (statusChecker_.isReadyToLaunch()) {
					state_ = State.LAUNCHING;
					displayStatus("Launching application.");
					startSubProcess(new UnitTestLauncher(this), filename_);
				}
				else {
					state_ = State.DOWNLOADING;
					displayStatus("Downloading application.");
					this.startSubProcess(loader_, filename_);
				}
				break;
			case DOWNLOADING:
				// A download that succeeds but leaves the loader not ready to launch ends the
				// initializer with false instead of launching.
				if (loader_.readyToLaunch()) {
					state_ = State.LAUNCHING;
					displayStatus("Launching application.");
					startSubProcess(new UnitTestLauncher(this), filename_);
				}
				else {
					end(false);
				}
				break;
			case LAUNCHING:
				state_ = State.DONE;
				displayStatus("Launched application.");
				end(true);
				break;
			// Sub-processes are started only from CHECKING_STATUS, DOWNLOADING and LAUNCHING, so a
			// success reported in any other state throws.
			default:
				throw new RuntimeException("Unexpected state: " + state_);
			}
		}
	}
	private void handleEventDisconnected(Event event) {
		switch (event.getType()) {
		case CONNECTION_STATUS:
			// An application already connected needs no status check, download or launch.
			if (((ConnectionStatusEvent)event).isDeviceConnected()) {
				displayStatus("Initializer done.");
				state_ = State.DONE;
				end(true);
			}
			break;
		case BOOTLOADER_CONNECTION_STATUS:
			if (((BootloaderConnectionStatusEvent)event).isDeviceConnected()) {
				state_ = State.CHECKING_STATUS;
				displayStatus("Checking status of bootloader.");
				this.startSubProcess(statusChecker_, filename_);
			}
			break;
		default:
			break;
		}

	}

}
