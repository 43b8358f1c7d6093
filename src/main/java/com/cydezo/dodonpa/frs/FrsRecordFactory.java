/*
 * Maps an FrsRecordType to a new editable record of the matching class. The four number types, and
 * any type with no case of its own, become an FrsNumberRecord built with that type, and the three
 * LED cause types share FrsLedCauseRecord.
 */
package com.cydezo.dodonpa.frs;

public final class FrsRecordFactory
{
    /**
     * Private and empty, so the class is used only through its static create method.
     */
    private FrsRecordFactory()
    {
        
    }
    
    public static FrsConfigurableRecord create( FrsRecordType type )
    {
        // A null type makes the enum switch throw NullPointerException before it reaches the
        // fallback return.
        switch( type )
        {
            case BEHAVIOR_LED:
                return new FrsLedBehaviorRecord();
            case CONFIG_BUTTON:
                return new FrsButtonConfigurationRecord();
            case CONFIG_SENSOR:
                return new FrsSensorConfigurationRecord();
            case BEHAVIOR_PAIR:
                return new FrsPairScrollParkConfigurationRecord();
            case CONFIG_LED:
                return new FrsLedConfigurationRecord();
            case MAP_BUTTON:
                return new FrsButtonMapRecord();
            case MISCELLANEOUS:
            case NETID_PARTNER:
            case NETID_SELF:
            case TRACKING_NUM:
                return new FrsNumberRecord( type );
            case CAUSE0_LED:
            case CAUSE1_LED:
            case CAUSE2_LED:
                return new FrsLedCauseRecord( type );
            case ORIENTATION:
                return new FrsOrientationRecord();
            case AR_VR_STABILIZATION:
                return new FrsStabilizationRecord();
            case PWR_MGMT:
                return new FrsPowerManagementRecord();
                
        }
        return new FrsNumberRecord( type );
    }
}
