/*
 * Runs the standard upgrade but sends only the image bytes below offset 5000, then keeps waiting
 * while the bootloader asks to resume. A timer sends blocks every 8 ms. DFU status responses
 * control the run: the first Resume starts sending, later ones are counted, and the sixteenth
 * reports the Resume and completes the test. A Pause stops sending, any other status is reported,
 * and a status timeout records a failure.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent.DfuError;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CommunicationLinkErrorEarlyStopTest extends CommunicationLinkErrorTest
{
    public static final String NAME = "Early Stop";
    public static final String DESCRIPTION =
        "This test performs a standard upgrade but stops sending data early.\n"
        + "The test is successful if the bootloader\n"
        + "correctly reports an Resume error multiple times.";

    /**
     * Number of Resume responses counted in this run; 0 means programming has not been started by
     * a Resume yet.
     */
    private int rescount_ = 0;
    public CommunicationLinkErrorEarlyStopTest()
    {
        super(DfuError.Resume);
    }    

    @Override
    public void onTestStart(PushConsumer consumer, String imageFilename) throws IOException
    {
        // Each run starts afresh, also after a run that was stopped part way.
        rescount_ = 0;
        super.onTestStart(consumer, imageFilename);
    }

    @Override
    protected void startProgramming()
    {
        // Any earlier timer is cancelled first, so at most one task from this method sends blocks
        // at a time.
        if(getProgrammingTimer() != null)
        {
            getProgrammingTimer().cancel();
            setProgrammingTimer(null);
        }
        
        setProgrammingTimer(new Timer(StandardUpgradeTest.class.getSimpleName() + " Task"));

        // No delay before the first tick, then an 8 ms period; each tick calls
        // sendNextProgrammingMessage at most once.
        getProgrammingTimer().scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // From offset 5000 on the timer keeps firing but sends nothing, so the bootloader
                // holds a partial image.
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
                        // The sixteenth Resume completes the test. rescount_ goes from 0 to 1 on
                        // the first Resume, which also starts programming, and reaches 15 after
                        // the fifteenth, so the next one passes this check. With any other
                        // expected error, counting just continues and never ends here.
                        if(rescount_ == 15 && getExpectedError() == DfuError.Resume)
                        {
                            onErrorReceived(dfu.isError(), dfu.getDfuError());
                            setComplete(true);

                        }
                        else
                        {
                            if(rescount_ == 0)
                                startProgramming();
                            
                            rescount_++;
                        }
                        break;
                    case Pause:
                        if(getExpectedError() == DfuError.Pause) 
                        {
                            onErrorReceived(dfu.isError(), dfu.getDfuError());
                            setComplete(true);
                        }
                        else 
                        {
                            // An unexpected Pause halts sending; a later Resume restarts it only
                            // if no Resume had been counted yet.
                            stopProgramming();
                        }
                        break;
                    // Any other status is handed to onErrorReceived and ends the test.
                    default:
                        onErrorReceived(dfu.isError(), dfu.getDfuError());
                        setComplete(true);
                    break;
                }
            }
            break;
            
            case SYSTEM_TICK:
            {
                // The timeout is cleared so it fires once; a failure description set earlier is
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
