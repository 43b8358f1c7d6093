/*
 * Carries one boot loader unit test report: suite, case, a cookie, a run status and a result, all
 * as plain ints.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * BootLoaderUnitTestResponse send by the boot loader to the application
 */
public class BootLoaderUnitTestResponse extends Event {
	
	/********************************************************
	 * Object members
	 ********************************************************/

	/**
	 * Definition of the different status
	 */
	public static final int STATUS_NO_TEST_RUNNING = 0;
	public static final int STATUS_RUNNING = 1;

	/**
	 * Definition of the different test result
	 */
	public static final int RESULT_UNDEFINED = 0;
	public static final int RESULT_PASSED = 1;
	public static final int RESULT_FAILED = 2;
	
	/**
	 * Members
	 */
	private int suite_;
	private int case_;
	private int status_;
	private int result_;
	private int cookie_;
	
	/********************************************************
	 * Public methods
	 ********************************************************/
	
	/**
	 * Public constructor
	 */
	public BootLoaderUnitTestResponse(int suite, int testCase, int cookie, int status, int result) {
		// Note the argument order suite, testCase, cookie, status, result; status and result are
		// stored as given, without checking them against the STATUS_ or RESULT_ constants.
		super(Event.EventType.BOOTLOADER_UNITTEST_RESPONSE);
		case_ = testCase;
		result_ = result;
		cookie_ = cookie;
		status_ = status;
		suite_ = suite;
	}
	
	public int getCase() {
		return case_;
	}
	
	public int getTestResult() {
		return result_;
	}
	
	public int getStatus() {
		return status_;
	}
	
	public int getSuite() {
		return suite_;
	}
	
	public int getCookie() {
		return cookie_;
	}	
	
	public String toString() {		
		// Fields print in constructor argument order; e.g. new BootLoaderUnitTestResponse(2, 5, 7,
		// 1, 1) gives "[ Boot Loader Unit Test Report. 2, 5, 7, 1, 1 ]".
		return "[ Boot Loader Unit Test Report. " + suite_ + ", " + case_ + ", " + cookie_ + ", " + status_ + ", " + result_ + " ]";
	}
	
}
