/*
 * Runs the native calibration routine once on a named file: initialize loads the native library
 * and starts it when no user is active, calibrateNative does the work, and terminate shuts the
 * library down when the last user leaves. A counter guarded by the instance lock pairs each
 * initialize with a terminate.
 */
package com.cydezo.talon.logxml;

public class HillcrestCalibrationDllTest {

	private static final String DLL_NAME = "HillcrestCalibrationPkg";
	
	// local data
	private boolean isLoaded_ = false;
	private int activeCount_ = 0;
	
	/**
	 * Bumps internal reference count, initializes if notYet
	 */
	synchronized
	private void initialize() {
		if (activeCount_ == 0) {
			if (!isLoaded_) {
				System.loadLibrary(DLL_NAME);
			}
			if (!initializeNative()) {
				throw new RuntimeException("Fatal error during initializeNative");
			}
		}
		// Reached only when native start-up did not throw, so a failed start leaves the count at
		// zero.
		activeCount_++;
	}
	
	/**
	 * Decrements internal reference count, executes a terminate
	 * if falls to zero
	 */
	synchronized
	private void terminate() {
		if (activeCount_ == 1) {
			terminateNative();
		}
		// Keeps the count from going negative when terminate runs without a matching initialize.
		if (activeCount_ > 0) {
			activeCount_--;
		}
	}
	
	private static native boolean initializeNative();
	
	private static native void terminateNative();
	
	private static native int calibrateNative(String filename);
	
	public void testPerformance(String filename){
		initialize();
		for (int i=0; i<1; i++){
			calibrateNative(filename);
		}
		terminate();
	}
	
	public static void main(String[] args) {
		String filename = "S:\\Engineering\\Testing\\Hardware\\Stromboli\\Calibration\\PB1v0_1-02-cube-appended.xml";
		HillcrestCalibrationDllTest t = new HillcrestCalibrationDllTest();
		t.testPerformance(filename);
	}

}
