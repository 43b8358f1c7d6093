package com.cydezo.talon.logxml;

//Something wrong with the calibration file - can't be used.
public class InvalidCalibrationException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Checked exception, so callers must handle an unusable calibration file explicitly.
	 */
	public InvalidCalibrationException(String message) {
		super(message);
	}
	
}
