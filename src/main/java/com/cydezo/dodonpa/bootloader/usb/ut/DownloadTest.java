/*
 * Runs one bootloader download scenario as a chain of three sub-processes: initialize, reset to
 * loader, then load with an injected LoadError. The test passes only if the loader's final state,
 * error code and flash-valid flag all match the expectations chosen at construction. The
 * constructor builds the loader and picks the expectation table from the program flag: programming
 * or verify. start records the filename and launches the initializer. Each successful
 * subProcessEnded call advances nextState, and any failure ends the test at once with false.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.dodonpa.bootloader.usb.ut.UnitTestLoader.LoadError;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent.Error;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent.States;

public class DownloadTest extends UnitTestProcess {
	/**
	 * Names the step currently running; IDLE is entered after the loading result has been judged,
	 * and from then on further successful endings do nothing.
	 */
	private enum State {
		IDLE,
		INITIALIZING,
		RESETTING,
		LOADING
	}
	/**
	 * Chooses between the programming and verify expectation tables, and is passed to the loader.
	 */
	private boolean program_;
	/**
	 * Fault the loader injects into the download; it selects one row of the expectation table.
	 */
	private UnitTestLoader.LoadError error_;
	/**
	 * The three expected values below are compared together against the loader in the LOADING
	 * step; all three must match.
	 */
	private States expectedState_;
	private Error expectedError_;
	private boolean expectedFlashValid_;
	/**
	 * One loader per test, created up front, so the same instance can be started in LOADING and
	 * queried for its final state afterwards.
	 */
	private UnitTestLoader loader_;
	private String filename_;

	public DownloadTest(UnitTestProcess parent, boolean program, UnitTestLoader.LoadError error) {
		super(parent, "Download Test");
		this.program_ = program;
		this.error_ = error;
		this.loader_ = new UnitTestLoader(this, program_, error_);
		if (program) {
			setExpectationsProgram();
		}
		else {
			setExpectationsVerify();
		}
		
	}

	/**
	 * In verify mode the flash is always expected to stay valid. Interrupted transfers are
	 * expected to leave the device in STATE_VERIFYING with no error, and erase or program faults
	 * are expected to end READY with no error.
	 */
	private void setExpectationsVerify() {
		expectedFlashValid_ = true;
		// With no default branch, a LoadError matched by no case leaves expectedState_ and
		// expectedError_ null.
		switch(error_) {
		case NO_ERROR:
			this.expectedState_ = States.STATE_READY;
			this.expectedError_ = Error.ERROR_NONE;
			break;
		case BIT_ERROR:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			break;
		case STOP_AT_ERASE:
			this.expectedState_ = States.STATE_VERIFYING;
			this.expectedError_ = Error.ERROR_NONE;
			break;
		case STOP_IN_DATA:
			this.expectedState_ = States.STATE_VERIFYING;
			this.expectedError_ = Error.ERROR_NONE;
			break;
		case BAD_VERSION:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_UNSUPPORTED_VERSION;
			break;
		case BAD_COMPAT:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INCOMPATIBLE_HARDWARE;
			break;
		case BAD_FILETYPE:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			break;
		case BAD_ENC_TYPE:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			break;
		case BAD_APP_SIZE:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			break;
		case BAD_SOURCE_ID:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			break;
		case BAD_LEN_SHORT:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			break;
		case BAD_LEN_LONG:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			break;
		case ERASE_ERR:
			this.expectedState_ = States.STATE_READY;
			this.expectedError_ = Error.ERROR_NONE;
			break;
		case PROGRAM_ERR:
			this.expectedState_ = States.STATE_READY;
			this.expectedError_ = Error.ERROR_NONE;
			break;
		case NO_CMD:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_BAD_WRITE;
			break;
		}
	}

	/**
	 * In programming mode, header and command rejections (version, compatibility, file type,
	 * encryption, app size, source id, either length, no command) expect STATE_ERROR with flash
	 * still valid. A bit error, an interrupted transfer or an erase or write fault expects flash
	 * invalid.
	 */
	private void setExpectationsProgram() {
		switch(error_) {
		case NO_ERROR:
			this.expectedState_ = States.STATE_READY;
			this.expectedError_ = Error.ERROR_NONE;
			this.expectedFlashValid_ = true;
			break;
		case BIT_ERROR:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			this.expectedFlashValid_ = false;
			break;
		// Example: STOP_AT_ERASE expects STATE_PROGRAMMING, ERROR_NONE and flash invalid, so the
		// test passes only if the loader is left mid-programming with no error reported.
		case STOP_AT_ERASE:
			this.expectedState_ = States.STATE_PROGRAMMING;
			this.expectedError_ = Error.ERROR_NONE;
			this.expectedFlashValid_ = false;
			break;
		case STOP_IN_DATA:
			this.expectedState_ = States.STATE_PROGRAMMING;
			this.expectedError_ = Error.ERROR_NONE;
			this.expectedFlashValid_ = false;
			break;
		case BAD_VERSION:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_UNSUPPORTED_VERSION;
			this.expectedFlashValid_ = true;
			break;
		case BAD_COMPAT:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INCOMPATIBLE_HARDWARE;
			this.expectedFlashValid_ = true;
			break;
		case BAD_FILETYPE:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			this.expectedFlashValid_ = true;
			break;
		case BAD_ENC_TYPE:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			this.expectedFlashValid_ = true;
			break;
		case BAD_APP_SIZE:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			this.expectedFlashValid_ = true;
			break;
		case BAD_SOURCE_ID:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			this.expectedFlashValid_ = true;
			break;
		case BAD_LEN_SHORT:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			this.expectedFlashValid_ = true;
			break;
		case BAD_LEN_LONG:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_INVALID_IMAGE;
			this.expectedFlashValid_ = true;
			break;
		case ERASE_ERR:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_FLASH_ERASE_ERROR;
			this.expectedFlashValid_ = false;
			break;
		case PROGRAM_ERR:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_FLASH_WRITE_ERROR;
			this.expectedFlashValid_ = false;
			break;
		case NO_CMD:
			this.expectedState_ = States.STATE_ERROR;
			this.expectedError_ = Error.ERROR_BAD_WRITE;
			this.expectedFlashValid_ = true;
			break;
		}
	}

	/**
	 * Registers only program-mode scenarios (program true), each with its own DownloadTest and
	 * therefore its own loader; the string is the name the driver lists.
	 */
	public static void addTests(BootloaderTestDriver testDriver) {
		testDriver.addTest("Download Test Program Normal", new DownloadTest(testDriver, true, LoadError.NO_ERROR));
		testDriver.addTest("Download Test Program Bit Error", new DownloadTest(testDriver, true, LoadError.BIT_ERROR));
		testDriver.addTest("Download Test Program Stop at Erase", new DownloadTest(testDriver, true, LoadError.STOP_AT_ERASE));
		testDriver.addTest("Download Test Program Stop in Data", new DownloadTest(testDriver, true, LoadError.STOP_IN_DATA));
		testDriver.addTest("Download Test Program Send Bad Version", new DownloadTest(testDriver, true, LoadError.BAD_VERSION));
		testDriver.addTest("Download Test Program Send Bad Compat", new DownloadTest(testDriver, true, LoadError.BAD_COMPAT));
		testDriver.addTest("Download Test Program Send Bad Filetype", new DownloadTest(testDriver, true, LoadError.BAD_FILETYPE));
		testDriver.addTest("Download Test Program Send Bad Encryption", new DownloadTest(testDriver, true, LoadError.BAD_ENC_TYPE));
		testDriver.addTest("Download Test Program Send Bad App Size", new DownloadTest(testDriver, true, LoadError.BAD_APP_SIZE));
		testDriver.addTest("Download Test Program Send Bad Source Id", new DownloadTest(testDriver, true, LoadError.BAD_SOURCE_ID));
		testDriver.addTest("Download Test Program Send Short Length", new DownloadTest(testDriver, true, LoadError.BAD_LEN_SHORT));
		testDriver.addTest("Download Test Program Send Long Length", new DownloadTest(testDriver, true, LoadError.BAD_LEN_LONG));
		testDriver.addTest("Download Test Program Don't send program command.", new DownloadTest(testDriver, true, LoadError.NO_CMD));
	}

	/**
	 * Events are ignored here; this test advances only through subProcessEnded.
	 */
	@Override
	public void handleEvent(Event event) {
	}
	/**
	 * Null until start runs; calling nextState first would throw NullPointerException from the
	 * switch on state_.
	 */
	private State state_;
	@Override
	public void start(String filename) {
		// The same filename is passed unchanged to every sub-process in the chain.
		this.filename_ = filename;
		state_ = State.INITIALIZING;
		this.startSubProcess(new UnitTestInitializer(this), filename_);
	}

	@Override
	public void subProcessEnded(boolean status) {
		// A failed step ends the whole test with false, and later steps are not started.
		if (!status) {
			this.end(false);
		}
		else {
			nextState();
		}
	}

	/**
	 * Each successful step starts the next: INITIALIZING leads to RESETTING, RESETTING leads to
	 * LOADING, and LOADING leads to the verdict.
	 */
	private void nextState() {
		switch (state_) {
		case IDLE:
			break;
		case INITIALIZING:
			state_ = State.RESETTING;
			startSubProcess(new UnitTestResetToLoader(this), filename_);
			break;
		case RESETTING:
			state_ = State.LOADING;
			displayStatus("Starting loader process.");
			startSubProcess(loader_, filename_);
			break;
		case LOADING:
			state_ = State.IDLE;
			// Example: with BAD_VERSION in program mode, the loader must report STATE_ERROR,
			// ERROR_UNSUPPORTED_VERSION and flash valid. A match on any two alone still fails.
			boolean status = loader_.getState() == expectedState_ &&
				loader_.getError() == expectedError_ &&
				loader_.getFlashValid() == expectedFlashValid_;
			end(status);
		default:
			break;
		}
	}

}
