package com.cydezo.dodonpa.frs;

/**
 * The declaration order is the order the property processor reads records in.
 */
public enum FrsRecordType
{                    //Int        Scope                          Access                     
    DCD( 0x1F1F,  FrsRecordTypeScope.DEVICE,    FrsRecordTypeAccess.DEVELOPER ),   // Device configuration descriptor
    SCD_ACTIVE( 0x7979,  FrsRecordTypeScope.DEVICE,    FrsRecordTypeAccess.DEVELOPER ),  // Sensor fusion configuration - active set
    TRACKING_NUM( 0x4B4B,  FrsRecordTypeScope.DEVICE,    FrsRecordTypeAccess.PARTNER ), 	// Device specific tracking number
    NETID_SELF( 0x6565,  FrsRecordTypeScope.DEVICE,    FrsRecordTypeAccess.PARTNER ), 	// My network ID  (My ID #, my partner ID #)
    NETID_PARTNER( 0x2929,  FrsRecordTypeScope.DEVICE,    FrsRecordTypeAccess.PARTNER ),    // Other network ID (Other ID #,partner's partner ID #) 
    SEC_SIG( 0x5627,  FrsRecordTypeScope.DEVICE,    FrsRecordTypeAccess.PARTNER ),    // Security signing key
    CONFIG_SENSOR( 0x7272,  FrsRecordTypeScope.HARDWARE,   FrsRecordTypeAccess.DEPRECATED ),    // L+R Gyro configuration
    CONFIG_BUTTON( 0x5454,  FrsRecordTypeScope.HARDWARE,   FrsRecordTypeAccess.PARTNER ),    // Button configuration
    CONFIG_LED( 0x8383,  FrsRecordTypeScope.HARDWARE,   FrsRecordTypeAccess.DEPRECATED ),    // Hardware configuration
    BEHAVIOR_LED( 0x9E9E,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.DEPRECATED ),    // IQ Behavior
    MAP_BUTTON( 0xADAD,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.DEPRECATED ),    // Button map
    MAP_BUTTON_SHORT( 0x1C60, FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.ADVANCED ), 	// Button map for short pulse
    BEHAVIOR_PAIR( 0xBCBC,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.ADVANCED ),   // Scroll/park/pair IQ behavior
    EXTERNAL_IMAGE( 0xA1A1,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.DEVELOPER ), 	// External streaming IQ image
    MISCELLANEOUS( 0xC1C1,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.PARTNER ), 	// Scratch area for naive developers
    DEVICEID( 0xD0D0,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.ADVANCED ),   // Hardware device configuration
    CAUSE0_LED( 0x3A3A,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.DEPRECATED ),    // LED cause definitions for reason 0 (user ID)
    CAUSE1_LED( 0x3B3B,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.DEPRECATED ),    // LED cause definitions for reason 1 (speed scroll)
    CAUSE2_LED( 0x3C3C,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.DEPRECATED ),    // LED cause definitions for reason 2 (pair scroll)
    CAUSE_LED_SHORT( 0x3D3D,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.DEPRECATED ),    // LED cause definitions for short pulse sent
    USB_PID( 0x7A2C,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.DEPRECATED ),    // USB Product ID(PID) 
    ORIENTATION( 0x2D3E,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.ADVANCED ),   // Orientation
    PWR_MGMT( 0xD3E2,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.ADVANCED ),   // Power Management configuration
    AR_VR_STABILIZATION( 0x3E2D,  FrsRecordTypeScope.PRODUCT,    FrsRecordTypeAccess.ADVANCED );   // AR/VR Stabilization configuration.

    private int                  recordType_;
    private FrsRecordTypeScope   scope_;
    private FrsRecordTypeAccess  access_;
    
    FrsRecordType( int type, FrsRecordTypeScope scope, FrsRecordTypeAccess access )
    {
        recordType_ = type;
        scope_ = scope;
        access_ = access;
    }
    
    public int toInt()
    {
        return recordType_;
    }
    
    public FrsRecordTypeScope getScope()
    {
    	return scope_;
    }
    
    public FrsRecordTypeAccess getAccess()
    {
    	return access_;
    }

    /**
     * Little-endian, low byte first; for PWR_MGMT 0xD3E2 this gives { 0xE2, 0xD3 }.
     */
    public byte[] toByte( )
    {
        byte b[] = new byte[2];

        b[0] = (byte )( recordType_ & 0xFF );
        b[1] = (byte )(( recordType_ & 0xFF00 ) >> 8);
        return b;
    }
}
