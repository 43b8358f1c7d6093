package com.cydezo.megamouth.core.status;

import java.util.HashMap;
import java.util.Map;

public class HillcrestCalibrationBridge {
	
	/**
	 * Return code used for generic calibration failures and for unparseable or unknown message
	 * ids.
	 */
	private static final int DEFAULT_RC = -1;
	private static final Map<String, Integer> MESSAGE_ID_MAP;
	/**
	 * Ids matching this pattern carry sensor failure flags in their numeric suffix, which is
	 * decoded by generateRcPerformance.
	 */
	private static final String MESSAGE_ID_SENSOR_FAILURE = "Hillcrest:cts:sensorFailure_[0-9]+";
	
	/**
	 * Known return codes that are checked before the bit-flag decoding; every value in
	 * MESSAGE_ID_MAP should have an entry here.
	 */
	private static final Map<Integer, ManufacturingStatus> RC_MAP_BASIC; 	
	
	
	@Override
	public String toString() {
		return super.toString();
	}

	static
	{
		MESSAGE_ID_MAP = new HashMap<String, Integer>();
		
		// Calibration Generic failures
		MESSAGE_ID_MAP.put("Hillcrest:fileNotFound",                DEFAULT_RC);
		MESSAGE_ID_MAP.put("Hillcrest:fileOpenFailed",              DEFAULT_RC);
		MESSAGE_ID_MAP.put("Hillcrest:invalidArgument",             DEFAULT_RC);
		MESSAGE_ID_MAP.put("Hillcrest:invalidData",                 DEFAULT_RC);
		MESSAGE_ID_MAP.put("Hillcrest:invalidFileFormat",           DEFAULT_RC);
		MESSAGE_ID_MAP.put("Hillcrest:invalidValue",                DEFAULT_RC);
		MESSAGE_ID_MAP.put("Hillcrest:missingSensorData",           DEFAULT_RC);              
		MESSAGE_ID_MAP.put("Hillcrest:cts:insufficientData",        DEFAULT_RC);

		MESSAGE_ID_MAP.put("Hillcrest:cts:invalidConfigurationFiles",           -10);

		MESSAGE_ID_MAP.put("Hillcrest:cts:invalidDataRate",         -10);
		
		// Stationary detector failures
		MESSAGE_ID_MAP.put("Hillcrest:cts:badStationaryPosition",    -11);
		MESSAGE_ID_MAP.put("Hillcrest:cts:dataPartitioning",         -11);
		MESSAGE_ID_MAP.put("Hillcrest:cts:gimbalFailure",            -11);
		MESSAGE_ID_MAP.put("Hillcrest:cts:gimbalVibrationError",     -11);

		MESSAGE_ID_MAP.put("Hillcrest:cts:missingSamples",                 -16);
		
		// Sensor data delta failures
		MESSAGE_ID_MAP.put("Hillcrest:cts:accelerometerDelta",       - 32);
		MESSAGE_ID_MAP.put("Hillcrest:cts:rotationalSensorDelta",    -36);
		MESSAGE_ID_MAP.put("Hillcrest:cts:sensorDelta",              -40);
		
		MESSAGE_ID_MAP.put("Hillcrest:internalError",                -255);
		MESSAGE_ID_MAP.put("Hillcrest:invalidMode",                  -255);
		MESSAGE_ID_MAP.put("Hillcrest:cts:deprecatedJavaCode",       -255);
		
		RC_MAP_BASIC = new HashMap<Integer, ManufacturingStatus>();	
		
		/*
		 * CAL Generic Failures
		 */ 
		// Default Calibration Generic Failure
		RC_MAP_BASIC.put(DEFAULT_RC, new ManufacturingStatus(CauseCode.CALIBRATION_GENERIC, ActionCode.RETRY));
		
		// Test Station Configuration Issues
		RC_MAP_BASIC.put(-10, new ManufacturingStatus(CauseCode.TEST_STATION_CONFIG, ActionCode.DEBUG_DEVICE_CONFIGURATION_FILES));
		RC_MAP_BASIC.put(-11, new ManufacturingStatus(CauseCode.GIMBAL_VIBRATION, ActionCode.DEBUG_GIMBALS));
		
		// Unstable data from device
		RC_MAP_BASIC.put(-16, new ManufacturingStatus(CauseCode.BAD_DEVICE_COMM_LINK, ActionCode.RETRY));
		
		// Sensor failures
		RC_MAP_BASIC.put(-32, new ManufacturingStatus(CauseCode.CALIBRATION_ACC_NONFUNCTIONAL, ActionCode.DEBUG_ACCELEROMETER));
		RC_MAP_BASIC.put(-36, new ManufacturingStatus(CauseCode.CALIBRATION_RS_NONFUNCTIONAL, ActionCode.DEBUG_ROTATION_SENSOR));
		RC_MAP_BASIC.put(-40, new ManufacturingStatus(CauseCode.CALIBRATION_GENERIC, ActionCode.DEBUG_SENSORS));
		
		// Generic Internal Errors (default)
		RC_MAP_BASIC.put(-255, new ManufacturingStatus(CauseCode.CALIBRATION_GENERIC, ActionCode.CONTACT_HILLCREST));
	}	
		
	/**
	 * Parses failure from the calibration application or CTS.
	 * 
	 * This method handles both CTS and Calibration application
	 * requests.
	 * 
	 * @param rc Return code from the calibration application.
	 */
	public static ManufacturingStatus parse(int rc)
	{
		if (rc < 0)
		{
			// Look up known return codes first.
			if (RC_MAP_BASIC.containsKey(rc))
			{
				// A clone is returned, so callers can modify the result without changing the
				// shared table entry.
				return RC_MAP_BASIC.get(rc).clone();
			}
			else
			{
				// Codes not in the table are treated as packed sensor flags.
				return parsePerformanceRc(rc);
			}
		}
		
		// Non-negative codes indicate success.
		return new ManufacturingStatus();
	}
	

	public static int generateRc(String messageId)
	{					
		if (MESSAGE_ID_MAP.containsKey(messageId))
		{
			return MESSAGE_ID_MAP.get(messageId);
		}
		else if (messageId.matches(MESSAGE_ID_SENSOR_FAILURE))
		{
			// This check runs after the exact-match lookup, so a listed id never reaches the flag
			// encoding.
			return generateRcPerformance(messageId);
		}
					
		// Just use the default RC.
		return -1;
	}
	

	
	/**
	 * Turns the numeric suffix of a sensor failure message ID into a
	 * negative return code. The lower 20 bits of the suffix are kept
	 * and shifted above the lower 10 bits of the code.
	 */
	private static int generateRcPerformance(String messageId)
	{
		// For example, a suffix of 3 gives 3 << 10 = 3072, returned as -3072.
		int code = 0;
		String[] messageIdSplit = messageId.split("_");
		// Only the text after the last underscore is parsed; the regex guarantees it is digits,
		// but a value too large for an int still fails to parse.
		String codeStr = messageIdSplit[messageIdSplit.length - 1];			
		
		try
		{
			code = Integer.parseInt(codeStr);
		}
		catch (NumberFormatException nfe)
		{
			// An overflowing suffix falls back to the generic failure code.
			return DEFAULT_RC;
		}
		
		// Keep only the lower 20 bits.
		code &= 0x000FFFFF;
		if (code == 0)
		{
			// No flag bits remain, so fall back to the generic failure code.
			return DEFAULT_RC;
		}
		
		// Shift the code left leaving the lower 10 bits free.
		code <<= 10;
		
		// The code part needs to be negative to indicate a failure.
		code = -code;
		
		// With 20 bits shifted by 10, at most 30 bits are set, so the negation cannot overflow.
		return code;
	} 
	
	/**
	 * Inverse of generateRcPerformance: for example, -3072 becomes 3, which sets accX and accY.
	 */
	private static ManufacturingStatus parsePerformanceRc(int rc)
	{
		/*
		 * Decode the RC error message bit by bit using bit masks.
		 */
		rc = Math.abs(rc);
		
		// Drop the bottom 10 bits
		rc >>= 10;
		
		// Accelerometer failure flags
		boolean accX = (rc &     0x1) != 0;
		// The flag bits here must match the bit positions used by the generating side.
		boolean accY = (rc &     0x2) != 0;
		boolean accZ = (rc &     0x4) != 0;

		// Rotational sensor failure flags
		boolean rsX = (rc &      0x8) != 0;
		boolean rsY = (rc &     0x10) != 0;
		boolean rsZ = (rc &     0x20) != 0;
		boolean rsK = (rc &     0x40) != 0;
		boolean rsJ = (rc &     0x80) != 0;
		boolean rsN = (rc &    0x100) != 0;
		boolean rsD = (rc &    0x200) != 0;
		boolean rsS = (rc &    0x400) != 0;
		boolean rsB = (rc &    0x800) != 0;
		
		// Accelerometer alignment, scale, offset, noise, skew
		boolean accK = (rc &  0x1000) != 0;
		boolean accJ = (rc &  0x2000) != 0;
		boolean accN = (rc &  0x4000) != 0;
		boolean accD = (rc &  0x8000) != 0;
		boolean accS = (rc & 0x10000) != 0;
		
		// Temperature bias failures
		boolean rsTK = (rc & 0x20000) != 0;
		boolean rsTJ = (rc & 0x40000) != 0;
		boolean rsTN = (rc & 0x80000) != 0;

		// Starts empty; the flags below add actions and causes to it.
		ManufacturingStatus fail = new ManufacturingStatus();

		boolean success = true;

		// The accelerometer axes share one action, which may be added once per failing axis.
		success = success && accX ? fail.addAction(ActionCode.DEBUG_ACCELEROMETER) : true;
		success = success && accY ? fail.addAction(ActionCode.DEBUG_ACCELEROMETER) : true;
		success = success && accZ ? fail.addAction(ActionCode.DEBUG_ACCELEROMETER) : true;
		
		success = success && rsX  ? fail.addAction(ActionCode.DEBUG_ROTATION_SENSOR) : true;
		success = success && rsY  ? fail.addAction(ActionCode.DEBUG_ROTATION_SENSOR) : true;
		success = success && rsZ  ? fail.addAction(ActionCode.DEBUG_ROTATION_SENSOR) : true;
		
		success = success && rsK  ? fail.addCause(CauseCode.CALIBRATION_RS_OFFSET)    : true;
		success = success && rsJ  ? fail.addCause(CauseCode.CALIBRATION_RS_SCALE)     : true;
		success = success && rsN  ? fail.addCause(CauseCode.CALIBRATION_RS_NOISE)     : true;
		success = success && rsD  ? fail.addCause(CauseCode.CALIBRATION_RS_ALIGNMENT) : true;
		success = success && rsS  ? fail.addCause(CauseCode.CALIBRATION_RS_SKEW)      : true;
		success = success && rsB  ? fail.addCause(CauseCode.CALIBRATION_RS_LAE)       : true;
		
		success = success && accK ? fail.addCause(CauseCode.CALIBRATION_ACC_OFFSET)    : true;
		success = success && accJ ? fail.addCause(CauseCode.CALIBRATION_ACC_SCALE)     : true;
		success = success && accN ? fail.addCause(CauseCode.CALIBRATION_ACC_NOISE)     : true;
		// Accelerometer noise also points the operator to the gimbals.
		success = success && accN ? fail.addAction(ActionCode.DEBUG_GIMBALS)            : true;
		success = success && accD ? fail.addCause(CauseCode.CALIBRATION_ACC_ALIGNMENT) : true;
		success = success && accS ? fail.addCause(CauseCode.CALIBRATION_ACC_SKEW)      : true;
		
		success = success && rsTK ? fail.addCause(CauseCode.CALIBRATION_TEMP_OFFSET)   : true;
		success = success && rsTJ ? fail.addCause(CauseCode.CALIBRATION_TEMP_SCALE)    : true;
		success = success && rsTN ? fail.addCause(CauseCode.CALIBRATION_TEMP_NOISE)    : true;

		// A code whose shifted value has no flags set, such as an unmapped small negative code,
		// gives the generic result.
		if (success && fail.isFailure())
		{
			return fail;
		}
		else
		{ // if anything is invalid, revert back to generic failure
			return new ManufacturingStatus(
					CauseCode.CALIBRATION_GENERIC,
					ActionCode.NONE);
		}
	}
}
