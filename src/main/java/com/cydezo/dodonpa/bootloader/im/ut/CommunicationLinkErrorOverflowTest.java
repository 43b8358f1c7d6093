/*
 * Runs the standard upgrade but keeps sending through the bootloader's Pause requests, expecting
 * it to report an OverflowError. A timer sends a block every 8 ms while the offset is below 5000.
 * DFU status responses decide what follows: Resume restarts the timer, Pause is ignored unless it
 * is the expected error, and any other status is reported through onErrorReceived and completes
 * the test. A system tick past the status timeout ends the run with a timeout failure.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent.DfuError;

import java.util.Timer;
import java.util.TimerTask;

public class CommunicationLinkErrorOverflowTest extends CommunicationLinkErrorTest
{
    public static final String NAME = "Queue Overflow";
    public static final String DESCRIPTION =
        "This test preforms a standard upgrade but ignores the Pause even and overflows the programming queue.\n"
        + "The test is successful if the bootloader\n"
        + "correctly reports an OverflowError error.";

    public CommunicationLinkErrorOverflowTest()
    {
        super(DfuError.OverflowError);
    }
    
    @Override
    protected void startProgramming()
    {
        // The old timer is cancelled before a new one is made, so a Resume never leaves two timers
        // sending.
        if(getProgrammingTimer() != null)
        {
            getProgrammingTimer().cancel();
            setProgrammingTimer(null);
        }
        
        setProgrammingTimer(new Timer(StandardUpgradeTest.class.getSimpleName() + " Task"));

        // The first tick comes at once, then one every 8 ms, each sending at most one block.
        getProgrammingTimer().scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // Blocks at offset 5000 and above are never sent, which caps how much data the
                // test pushes.
                if(getProgrammingOffset() < 5000) 
                {
                    // Send the next block.
                    sendNextProgrammingMessage();
                }
            }
        }, 0, 8);
    }

    @Override
    protected void handleEventWriteDataStream(Event event)
    {
        switch(event.getType()) 
        {
            case GENERIC_IN_DFU_STATUS_RESPONSE: 
            {
                DfuStatusResponseEvent dfu = (DfuStatusResponseEvent)event;

                switch(dfu.getDfuError()) 
                {
                    case Resume:
                        if(getExpectedError() == DfuError.Resume)
                        {
                            onErrorReceived(dfu.isError(), dfu.getDfuError());
                            setComplete(true);
                        }
                        else 
                        {
                            // startProgramming does not change the offset, so sending resumes
                            // where it stopped.
                            startProgramming();
                        }
                        break;
                    case Pause:
                        if(getExpectedError() == DfuError.Pause) 
                        {
                            onErrorReceived(dfu.isError(), dfu.getDfuError());
                            setComplete(true);
                        }
                        // With Pause not expected nothing is done, so blocks keep going out while
                        // the device asks to pause.
                        break;
                    // OverflowError lands here, as does any other status not listed, and completes
                    // the test.
                    default:
                        onErrorReceived(dfu.isError(), dfu.getDfuError());
                        setComplete(true);
                    break;
                }
            }
            break;
            
            case SYSTEM_TICK:
            {
                // Fires once: the timeout is cleared, and a failure description set earlier is
                // kept instead of the timeout text.
                if(getStatusTimeout() != null && getStatusTimeout().isExpired(event))
                {
                    setStatusTimeout(null);
                    if(getFailureDescription() == null)
                    {
                        setFailureDescription("Timeout waiting for a resume during programming.");
                    }
                    setComplete(true);
                }
            }
            break;
        
            default:
                // Ignore everything else.
            break;
        }
    }
    
    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }
}
