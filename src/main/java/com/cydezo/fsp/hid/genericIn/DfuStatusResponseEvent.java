/*
 * Turns a DFU status report into an event with eight status flags, an error, and a loader build
 * and part number, which can be read back or printed. Either constructor fills the same fields.
 * One decodes a raw flags byte with an error code and build number. The other reads a decoded HID
 * message and rebuilds the flags byte from its booleans. flags_ and the boolean fields always
 * agree, so getFlagsInHex and toString, which read flags_, match the is... getters.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDFUStatusResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

import org.apache.commons.codec.binary.Hex;

public class DfuStatusResponseEvent extends FspHidEvent
{
    // Member variables:
    private byte    flags_;                 // flags
    private boolean normalLaunch_;          // statusBit = 0
    private boolean internalAppValid_;      // statusBit = 1
    private boolean internalAppInvalid_;    // statusBit = 2
    private boolean flashProtectionChanged_;// statusBit = 3
    private boolean upgradeStarted_;        // statusBit = 4
    private boolean validateStarted_;       // statusBit = 5
    private boolean error_;                 // statusBit = 6
    private boolean source_;                // statusBit = 7
    
    /**
     * Constants are looked up by ordinal, so this order is the error-code numbering: code 0 is
     * NoError, 1 is BadFlash, and so on. Inserting or reordering constants changes which code maps
     * to which error.
     */
    public enum DfuError
    {
        NoError("No error"),
        BadFlash("Flash not valid"),
        UnsupportedVersion("Image format not valid"),
        IncompatibleHardware("Incompatible hardware"),
        InvalidImage("Image failed validation"),
        FlashEraseError("Flash erase error"),
        FlashWriteError("Flash write error"),
        BadEncryptionKey("Bad encryption key"),
        CrcError("Image CRC error"),
        BadWrite("Invalid write state"),
        OverflowError("Queue overflow"),
        SequenceError("Sequence number out of order"),
        UnrecognizedCommand("Unrecognized DFU command key"),
        Pause("Pause"),
        Resume("Resume"),
        UnexpectedCommand("Unexpected command");

        private final String toString_;

        DfuError(String toString)
        {
            toString_ = toString;
        }
        
        @Override
        public String toString()
        {
            return toString_;
        }
    }

    public enum Source
    {
        Application,
        Bootloader
    }
    
    /**
     * Text for each flags bit. A null description means nothing is printed for that state, so only
     * SOURCE describes both its set and clear state.
     */
    public enum StatusBit
    {
        NORMAL_LAUNCH(0, "Normal launch", null),
        INTERNAL_APP_VALID(1, "Internal app valid", null),
        INTERNAL_APP_NOT_VALID(2, "Internal app not valid", null),
        FLASH_PROT_CHANGED(3, "Flash prot. changed", null),
        UPGRADE_STARTED(4, "Upgrade started", null),
        VALIDATE_STARTED(5, "Validate started", null),
        ERROR_OCCURRED(6, "Error occurred", null),
        SOURCE(7, "Source: Bootloader", "Source: Application");

        private final int bit_;
        private final String descriptionTrue_;
        private final String descriptionFalse_;

        private StatusBit(int bit, String descriptionTrue, String descriptionFalse)
        {
            bit_ = bit;
            descriptionTrue_ = descriptionTrue;
            descriptionFalse_ = descriptionFalse;
        }
        
        /**
         * Prefixes "Bit n: " to the matching text, so bit 3 set gives "Bit 3: Flash prot.
         * changed". It returns null when there is no text for that state.
         */
        public String getDescription(boolean isSet)
        {
            String description = "Bit " + bit_ + ": ";
            if (isSet)
            {
                return (descriptionTrue_ != null) ? description + descriptionTrue_ : null;
            }
            else
            {
                return (descriptionFalse_ != null) ? description + descriptionFalse_ : null;
            }
        }

        /**
         * Linear search over the eight constants; a bit number outside 0 to 7 gives null.
         */
        public static StatusBit getBit(int bit)
        {
            for (StatusBit statusBit : StatusBit.values())
            {
                if (statusBit.bit_ == bit)
                {
                    return statusBit;
                }
            }
            
            // Bit identifier not found
            return null;
        }
    }
    
    /**
     * Only the message constructor sets this. Events built from a raw flags byte keep null here
     * and 0 in partNumber_.
     */
    private HCommTarget hcommSrc_ = null;
    
    private DfuError dfuError_;
    private int buildNumber_;
    private int partNumber_;

	/**
	 * Bit n of flags feeds the boolean for StatusBit n; for example, flags 0x41 sets normalLaunch_
	 * and error_ and leaves the rest false.
	 */
	public DfuStatusResponseEvent(byte flags, int errCode, int buildNumber)
    {
        super(Event.EventType.GENERIC_IN_DFU_STATUS_RESPONSE);
        
        flags_ = flags;
        
        normalLaunch_ = ((flags & 0x01) != 0);
        internalAppValid_ = ((flags & 0x02) != 0);
        internalAppInvalid_ = ((flags & 0x04) != 0);
        flashProtectionChanged_ = ((flags & 0x08) != 0);
        upgradeStarted_ = ((flags & 0x10) != 0);
        validateStarted_ = ((flags & 0x20) != 0);
        error_ = ((flags & 0x40) != 0);
        source_ = ((flags & 0x80) != 0);
        
        // Ignore error if the error bit is zero
        if (!error_)
        {
            errCode = 0;
        }
        
        // With the error bit clear, errCode was forced to 0 above, so any passed code yields
        // NoError. Otherwise the code is taken as a DfuError ordinal.
        dfuError_ = DfuError.values()[errCode];
        
        buildNumber_ = buildNumber;
        // 0xFFFF means no build number
        if (buildNumber_ == 0xFFFF)
        {
            // getLoaderBuild and toString then show -1 rather than 65535.
            buildNumber_ = -1;
        }
    }
	
	public DfuStatusResponseEvent(HidInMsg msgIn) 
	{
        super(Event.EventType.GENERIC_IN_DFU_STATUS_RESPONSE);
        setHidInMsg(msgIn);
        FreespaceMsgInDFUStatusResponse msg = (FreespaceMsgInDFUStatusResponse) msgIn;
        normalLaunch_ = msg.getNormal();
        internalAppValid_ = msg.getInternalAppValid();
        internalAppInvalid_ = msg.getInternalAppInvalid();
        flashProtectionChanged_ = msg.getFlashProtectionChanged();
        upgradeStarted_ = msg.getUpgradeStarted();
        validateStarted_ = msg.getValidateStarted();
        error_ = msg.getError();
        // The reported error code is used only for the two part numbers checked here. For any
        // other part, error_ stays true but the error reads as NoError after a console message.
        if(error_){
            if(msg.getPartNumber() == 10002936 | msg.getPartNumber() == 10002727)
               dfuError_  = DfuError.values()[msg.getErrorCode()]; 
            else{
               System.out.print("USB Bootloader: Error flag not valid.\n");
               dfuError_ = DfuError.NoError;
            }      
        }
        else{
            dfuError_ = DfuError.NoError;
        }
             
        source_ = msg.getSource();
        
        // Rebuilds the flags byte from the decoded booleans, bit n per StatusBit n, so hex and
        // text output match the raw-byte constructor. For example, only error_ and source_ true
        // gives 0xC0.
        int normalVal = (normalLaunch_ ? 1 : 0)<<0;
        int appValidVal = (internalAppValid_ ? 1 : 0)<<1;
        int appInvalidVal = (internalAppInvalid_ ? 1 : 0)<<2;
        int flashProtChangedVal = (flashProtectionChanged_ ? 1 : 0)<<3;
        int upgradeStartedVal = (upgradeStarted_ ? 1 : 0)<<4;
        int validateStartedVal = (validateStarted_ ? 1 : 0)<<5;
        int errorVal = (error_ ? 1 : 0)<<6;
        int sourceVal = (source_ ? 1 : 0)<<7;
        
        int flags = (normalVal | appValidVal 
                | appInvalidVal | flashProtChangedVal 
                | upgradeStartedVal | validateStartedVal 
                | errorVal | sourceVal);
        flags_ = (byte) (flags & 0xFF);
        
        buildNumber_ = msg.getBuildNumber();
        // 0xFFFF means no build number
        if (buildNumber_ == 0xFFFF)
        {
            buildNumber_ = -1;
        }
        partNumber_ = msg.getPartNumber();
        
        // Maps the message's source id to an HCommTarget for getHcommSource.
        this.hcommSrc_ = HCommTarget.getById(msg.getSrc());         
    }
    
    public HCommTarget getHcommSource(){
        return hcommSrc_;
    }

    public boolean isNormalLaunch()
    {
        return normalLaunch_;
    }

    public boolean isInternalAppValid()
    {
        return internalAppValid_;
    }

    public boolean isInternalAppInvalid()
    {
        return internalAppInvalid_;
    }

    public boolean isFlashProtectionChanged()
    {
        return flashProtectionChanged_;
    }

    public boolean isUpgradeStarted()
    {
        return upgradeStarted_;
    }

    public boolean isValidateStarted()
    {
        return validateStarted_;
    }

    public boolean isError()
    {
        return error_;
    }
    
    public Source getSource()
    {
        // Bit 7 set means Bootloader and clear means Application, matching the two SOURCE
        // descriptions.
        return source_ ? Source.Bootloader : Source.Application;
    }
    
    public DfuError getDfuError()
    {
        return dfuError_;
    }
    
    public int getLoaderBuild()
    {
        return buildNumber_;
    }
    
    public int getLoaderPart()
    {
        return partNumber_;
    }
    
    public String getFlagsInHex()
    {
        // encodeHex gives two lowercase hex digits, which are upper-cased, so flags_ 0x8a prints
        // as "0x8A".
        return "0x" + new String(Hex.encodeHex(new byte [] {flags_})).toUpperCase();
    }
    
    @Override
    public String toString()
    {
        String toString = "";
        
        toString = "DFU Status Response:\n"
                 + "\tError Code:   " + getDfuError().toString() + "\n"
                 + "\tBuild Number: " + getLoaderBuild() + "\n"
                 + "\tPart Number:  " + getLoaderPart() + "\n"
                 + "\tFlags:        " + getFlagsInHex();
        
        // Every index 0 to 7 has a StatusBit, so bit is never null here. Lines are added only
        // where getDescription returns text, so flags 0x12 lists bits 1 and 4 plus "Bit 7: Source:
        // Application".
        for (int idx = 0; idx < 8; ++idx)
        {
            StatusBit bit = StatusBit.getBit(idx);
            boolean isSet = ((flags_ & (1<<idx)) != 0);
            String descBit = bit.getDescription(isSet);
            if (descBit != null)
            {
                toString += "\n\t                " + descBit;
            }
        }
        return toString;
    }
}
