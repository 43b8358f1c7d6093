/*
 * Suggested operator actions for manufacturing test results. Each has a fixed numeric id that
 * builds its message key and allows reverse lookup by id.
 */
package com.cydezo.megamouth.core.status;

/**
 * Enumeration of action options for manufacturing test return codes.
 */
public enum ActionCode
{
    /**
     * Ids are not contiguous; unassigned values such as 2 to 4 look up as NONE.
     */
    NONE(0),
    RETRY(1),
    RESTART_APPLICATION(5),
    UPGRADE_FIRMWARE(10),
    DEBUG_DEVICE_CONFIGURATION_FILES(50),
    DEBUG_GIMBALS(51),
    DEBUG_RF(100),
    DEBUG_BUTTONS(101),
    DEBUG_LED(102),
    DEBUG_EFLASH(103),
    DEBUG_SENSORS(2000),
    DEBUG_ROTATION_SENSOR(2100),
    DEBUG_IDG300(2101),
    DEBUG_IDG400(2102),
    DEBUG_IDG500(2103),
    DEBUG_ISZ500(2104),
    DEBUG_IXZ500(2105),
    DEBUG_IDG650(2106),
    DEBUG_ISZ650(2107),
    DEBUG_IXZ650(2108),
    DEBUG_LY530AL(2125),
    DEBUG_ACCELEROMETER(2200),
    DEBUG_LIS3LV02DL(2201),
    DEBUG_ADXL345(2202),
    DEBUG_LIS331DLH(2203),
    DEBUG_TEMPERATURE_SENSOR(2300),
    DEBUG_FSP160_T(2301),
    DEBUG_MAGNETOMETER(2400),
    DEBUG_POINTING(2500),
    DEBUG_POINTING_2(2501),
    DEBUG_ROLL(2502),
    DEBUG_STABILITY(2503),
    DEBUG_NO_DATA(2504),
    DEBUG_COMM_PORT(2505),
    DEBUG_UART(2506),
    DEBUG_PAIRING(2507),
    
    OPERATOR_ACTION(2508),
    
    CONTACT_HILLCREST(9999);
    
    private final int id_;

    ActionCode(final int id)
    {
        id_ = id;
    }

    public int getId()
    {
        return id_;
    }

    public String getMessageId()
    {
        // The key is built from the numeric id, not the constant name, so RETRY yields
        // megamouth.failure.action.1.
        return "megamouth.failure.action." + (id_);
    }

    /**
     * Linear scan over values(). Ids are distinct, so at most one constant matches. An unknown id,
     * such as 3, yields NONE rather than null, so callers cannot tell it apart from an explicit 0.
     */
    public static ActionCode getById(final int id)
    {
        for (final ActionCode action : ActionCode.values())
        {
            if (action.getId() == id)
            {
                return action;
            }
        }
        
        // Return none as the default action.
        return NONE;
    }
}
