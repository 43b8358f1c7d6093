/*
 * Runs a list of bootloader unit tests one after another on the event channel. A run-tests
 * property change replaces the list, marks each test incomplete and starts the first enabled one.
 * Pushed events then go to the active test; once it reports complete, it is stopped and the next
 * enabled test starts. Progress goes out as UPDATE_UI property changes carrying the active test's
 * name or NO_ACTIVE_TEST, and a test that fails to start ends the whole run.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;

public class ImBootloaderTestManager implements PushProcessor
{
    public static final String NO_ACTIVE_TEST = 
        ImBootloaderTestManager.class.getSimpleName() + ": No active test";
    
    private static final EventType[] EVENTS_DESIRED =
    {
        EventType.GENERIC_IN_DFU_STATUS_RESPONSE,
        
        EventType.SYSTEM_TICK
    };
    
    private static final EventType[] EVENTS_SUPPLIED = 
    {
        EventType.GENERIC_OUT_DFU_STATUS_REQUEST,
        EventType.GENERIC_OUT_DFU_COMMAND,
        
        EventType.PROPERTY_CHANGE_ROUTABLE,
        
        EventType.GENERIC_OUT_DATA_MODE_REQUEST
    };

    /**
     * Tests of the current run in order; activeTestIndex_ points at the next one to try.
     */
    private final ArrayList<ImBootloaderUnitTest> allUnitTests_ = new ArrayList<ImBootloaderUnitTest>();
    private PushConsumer consumer_ = null;

    private boolean testActive_ = false;
    private ImBootloaderUnitTest activeTest_;
    private int activeTestIndex_;
    private String imageFilename_ = "S:\\Hardware\\pdm\\1000-27nn\\1000-2794\\2.7.2\\1000-2794_2.7.2.92_pkg.bin";

    public ImBootloaderTestManager()
    {
    }

    @Override
    public void push(Event event)
    {
        // Events are dropped unless a run is under way.
        if(!testActive_)
        {
            return;
        }

        if(activeTest_ != null)
        {
            // Pass this event to the currently active test.
            activeTest_.push(event);

            // Completion is checked right after each event, so the next test starts on the same
            // event.
            if(activeTest_.isComplete())
            {
                activeTest_.onTestStop();
                activeTest_ = null;

                activeTestIndex_++;
                startNextTest();
                
                updateUi();
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if(ImBootloaderTestPanel.IMAGE_FILENAME.equals(evt.getPropertyName()))
        {
            imageFilename_ = (String)evt.getNewValue();
        }
        else if(ImBootloaderTestPanel.PROPERTY_RUN_TESTS.equals(evt.getPropertyName()))
        {
            // Any running test is stopped before the list is replaced, so a new run can begin in
            // the middle of another.
            abort();
            
            allUnitTests_.clear();
            // The property value must be a list of unit tests; anything else fails the cast.
            allUnitTests_.addAll((ArrayList<ImBootloaderUnitTest>)evt.getNewValue());
            
            for(ImBootloaderUnitTest test : allUnitTests_)
            {
                // Clears results from an earlier run; the enabled flags are kept.
                test.setComplete(false);
            }
            
            activeTestIndex_ = 0;
            
            startNextTest();
        }
    }
    
    private void updateUi()
    {
        if(activeTest_ != null)
        {
            sendPropertyChange(ImBootloaderTestPanel.UPDATE_UI, activeTest_.getName());
        }
        else
        {
            sendPropertyChange(ImBootloaderTestPanel.UPDATE_UI, NO_ACTIVE_TEST);
        }
    }
    
    private void abort()
    {
        // A test is stopped only if the run is active and it is still set; abort leaves
        // activeTest_ itself in place.
        if(testActive_ && activeTest_ != null)
        {
            activeTest_.onTestStop();
        }
        
        updateUi();
        testActive_ = false;
    }

    private void startNextTest()
    {
        // Disabled tests are skipped by moving the index on, and the first enabled one becomes
        // active. Example: with tests [off, on, on] and index 0, the loop starts index 1.
        while(activeTestIndex_ < allUnitTests_.size())
        {
            activeTest_ = allUnitTests_.get(activeTestIndex_);

            if(!activeTest_.isEnabled())
            {
                activeTestIndex_++;
                continue;
            }

            try
            {
                activeTest_.onTestStart(consumer_, imageFilename_);
            }
            catch(IOException e)
            {
                // Stop the run if the test can't start.
                activeTest_ = null;
                // activeTest_ is cleared first, so abort does not stop a test that never started,
                // and the UI shows no active test.
                abort();
                
                return;
            }

            testActive_ = true;
            updateUi();
            
            return;
        }

        // All tests are done; with testActive_ false, abort only sends the NO_ACTIVE_TEST update.
        activeTest_ = null;
        testActive_ = false;
        abort();
    }
    
    // PushProcessor method definitions
    @Override
    public void link(PushConsumer consumer)
    {
        consumer_ = consumer;
        // A new link never starts in a running state.
        testActive_ = false;
    }

    @Override
    public void unlink()
    {
        // abort runs while the consumer is still set, so its final UI update can be sent.
        abort();
        consumer_ = null;
    }

    @Override
    public EventType[] getEventsDesired()
    {
        return EVENTS_DESIRED;
    }

    @Override
    public EventType[] getEventsSupplied()
    {
        return EVENTS_SUPPLIED;
    }
    
    private boolean sendPropertyChange(String name, Object value)
    {
        return sendEvent(new PropertyChangeRoutable(this, name, null, value));
    }
    
    private boolean sendEvent(Event ev) {
        // Returns false and drops the event when unlinked or given null.
        if(consumer_ != null && ev != null) {
            consumer_.push(ev);
            return true;
        }
        
        return false;
    }
}
