package com.cydezo.megamouth.core.status;

/**
 * Enumeration of possible causes for manufacturing test failures.
 *
 * Codes used by automated tests are grouped as follows:
 *
 *   Rotational Sensor Test (RST): -1100 through  -1199
 *       Calibration Test (CAL): -1200 through  -1399
 *            Pointing Tests (PT): -1500 through  -1599
 */
public enum CauseCode
{
    /**
     * Ids are negative failure codes; the ranges group them by test, as the class comment shows.
     */
    NONE(0),
    UNKNOWN(-1),
    
    /**
     * Each id also forms a message key through getMessageId, so renumbering a constant breaks its
     * text lookup.
     */
    FIRMWARE_INCOMPATIBILITY(-25),

    TEST_STATION_CONFIG(-50),
    GIMBALS_ERROR(-51),

    FRS_ERROR(-100),
    FRS_ERROR_EFLASH(-101),

    /* Radio Frequency Programming (RFP) test failures. */
    RF_TEST_FAILURE(-201),

    /* Button Function Test failures. */
    BUTTON_TEST_FAILURE(-301),
    LED_TEST_FAILURE(-302),
    MOTION_TEST_FAILURE(-303),

    /* Calibration Test failures. */
    CALIBRATION_GENERIC(-1001),
    GIMBAL_VIBRATION(-1010),
    BAD_DEVICE_COMM_LINK(-1015),
    
    /**
     * Within each calibration sensor group, specific causes step by 4 from the group's generic
     * code, and the nonfunctional code sits at +80 within the group.
     */
    CALIBRATION_RS_GENERIC(-1100),
    CALIBRATION_RS_OFFSET(-1104),
    CALIBRATION_RS_SCALE(-1108),
    CALIBRATION_RS_NOISE(-1112),
    CALIBRATION_RS_ALIGNMENT(-1116),
    CALIBRATION_RS_SKEW(-1120),
    CALIBRATION_RS_LAE(-1124),
    CALIBRATION_RS_NONFUNCTIONAL(-1180),            
    
    CALIBRATION_ACC_GENERIC(-1200),
    CALIBRATION_ACC_OFFSET(-1204),
    CALIBRATION_ACC_SCALE(-1208),
    CALIBRATION_ACC_NOISE(-1212),
    CALIBRATION_ACC_ALIGNMENT(-1216),
    CALIBRATION_ACC_SKEW(-1220),
    CALIBRATION_ACC_NONFUNCTIONAL(-1280),
    
    CALIBRATION_TEMP_GENERIC(-1300),
    CALIBRATION_TEMP_OFFSET(-1304),
    CALIBRATION_TEMP_SCALE(-1308),
    CALIBRATION_TEMP_NOISE(-1312),
    CALIBRATION_TEMP_NONFUNCTIONAL(-1380),
    
    CALIBRATION_MAGNETOMETER_GENERIC(-1400),

    /* Pointing Test failures */
    POINTING_TEST_TIMEOUT(-1500),
    ROLL_TEST_TIMEOUT(-1501),
    STABILITY_TEST_TIMEOUT(-1502),
    OPERATOR_DEFINED(-1503),
    POINTING_ORIENTATION (-1504),
    POINTING_CURSOR_BOUNDS (-1505),

    	/*IM upgrade ERROR details.*/
    	IM_UPGRADE_ABORT (-2000),
    	BAD_FLASH (-2001),
    	UNSUPPORTED_VERSION (-2002),
    	INCOMPATIBLE_HARDWARE (-2003),
    	INVALID_IMAGE(-2004),
    	FLASH_ERASE_ERROR(-2005),
    	FLASH_WRITE_ERROR(-2006),
    	BAD_ENCRYPTION_KEY(-2007),
    	CRC_ERROR(-2008),
    	BAD_WRITE(-2009),
    	OVERFLOW_ERROR(-2010),
    	SEQUENCE_ERROR(-2011),
    	UNRECOGNIZED_COMMAND (-2012),
    	UNEXPECTED_COMMAND(-2015),

    	/*IM Security ERROR details.*/
    	SEC_SEQUENCE_ERROR (-2050),
    	SEC_CHECKSUM_ERROR (-2051),
    	SEC_AUTHENTICATION_ERROR (-2052),
    	SEC_VALIDATION_ERROR (-2053),

    	/* Uei Upgrade Manager	test flow ERROR codes  */
    	UEI_ENTER_BOOTLOADER(-2100),
    	UEI_IC_INFO_REQUEST(-2101),
    	UEI_DATA_READ_PRODUCT_INFO_HEADER(-2102),
    	UEI_DATA_READ_PRODUCT_INFO_BLOCK(-2103),
    	UEI_DATA_READ_CALIBRATION_DATA_HEADER(-2104),
    	UEI_DATA_ERASE_CALIBRATION_DATA_BLOCK(-2105),
    	UEI_DATA_WRITE_CALIBRATION_DATA(-2106),
    	UEI_CHECKSUM_REQUEST_CALIBRATION_DATA(-2107),
    	
    	/* Testing was blocked/interrupted*/
    TEST_STATION_ERROR(-9999);

    /**
     * Unique per constant, because getById returns the first match.
     */
    private final int id_; 
    
    CauseCode(final int id)
    {
        id_ = id;
    }

    public int getId()
    {
        return id_;
    }

    public String getMessageId()
    {
        // For example, CALIBRATION_RS_SCALE gives "megamouth.failure.cause.-1108", with the minus
        // sign included.
        return "megamouth.failure.cause." + (id_);
    }

    /**
     * An id that matches no constant gives UNKNOWN, never null.
     */
    public static CauseCode getById(final int id)
    {
        for (final CauseCode cause : CauseCode.values())
        {
            if (cause.getId() == id)
            {
                return cause;
            }
        }
        
        // Return unknown as the default cause.
        return UNKNOWN;
    }
}
