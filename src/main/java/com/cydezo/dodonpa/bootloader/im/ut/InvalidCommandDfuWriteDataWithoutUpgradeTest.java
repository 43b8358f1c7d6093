package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: InvalidCommandDfuWriteDataWithoutUpgradeTest sends a DFUWriteData without an upgrade
 * having been started.
 * </p>
 * 
 * <p>
 * The test expects the bootloader to report an UnexpectedCommand error.
 * </p>
 * 
 */
public class InvalidCommandDfuWriteDataWithoutUpgradeTest extends InvalidCommandTest {
    /**
     * The label shown to identify this test in the results.
     */
    public static final String NAME           = "DFUWriteData without Upgrade";
    public static final String DESCRIPTION    = "This test performs a DFUWriteData while in idle.\n" +
                                                 "The test is successful if the bootloader\n" +
                                                 "correctly reports an BadFlash error on reset.";




    /**
     * The test passes only if the bootloader rejects the write with UnexpectedCommand.
     */
    public InvalidCommandDfuWriteDataWithoutUpgradeTest() {
    	super(DfuStatusResponseEvent.DfuError.UnexpectedCommand);
	}


    /**
     * In the wait-upgrade state, once the status timeout expires, start writing data
     * to the bootloader.
     * 
     * @param event is the event to be handled by the class.
     */
    @Override
    protected void handleEventWaitUpgrade(Event event) {
        // Writing starts only once the status wait has timed out; events that arrive before that
        // do nothing.
        if ( getStatusTimeout().isExpired(event) ) {
            // Set the timer and start writing from the first block past the metadata.
            setStatusTimeout(new TimeoutHandler(10000L));
            // Sets the starting offset to the metadata length, so the metadata blocks are never
            // sent.
            setProgrammingOffset(getImage().getMetadataLength());
            // The state changes before programming starts, so events raised by the first write are
            // handled in WRITE_DATA_STREAM.
            setState(State.WRITE_DATA_STREAM);
            // Data is sent without any upgrade command before it, which is the condition this test
            // checks.
            startProgramming();
        }
    }

    
    /**
     * Name the test, so the user can figure out what is going on...
     * 
     * @return the name of the test.
     */
    @Override
    public String getName() {
        // Returns the constant label shown in the results.
        return NAME;
    }

    
    /**
     * Describe the test.
     * 
     * @return the description of the test, a few lines next to the name, so that an external agent
     * can understand what is being tested.
     */
    @Override
    public String getDescription() {
        // Returns the constant description shown next to the name.
        return DESCRIPTION;
    }
}
