/*
 * Runs a suite of bootloader test cases against an image file, driven by control-panel property
 * changes and by events pushed in from the event channel. A "true" value on any property whose
 * name contains "test" starts a run: it reads the file, builds the suite through the factory,
 * starts a stopwatch and runs the first case. Each final status event that follows records a
 * result row, updates the summary and starts the next case, cycling through the suite repeatTime_
 * times. While a run is active, other pushed events go to the current case. All output goes back
 * as property-change events through the linked consumer.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.console.ControlPanelFilename;
import com.cydezo.cyclone.console.ControlPanelTable;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.dodonpa.frs.FrsManagerCommandEvent;
import com.cydezo.dodonpa.frs.FrsManagerCommandSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.StopWatch;

public class XmBootloaderTestManager implements PushConsumer, PropertyChangeListener
{
	// property names
	private final static String PROPERTY_FILE_NAME = "Image file name";
	private final static String PROPERTY_BROWSE = "Browse";
	private final static String PROPERTY_REPEAT_TIME = "Repeat Time";
	private final static String PROPERTY_TEST_SUMMARY = "Test Summary";
	private final static String PROPERTY_TEST_CASE_NAME = "Test Case Name";
	private final static String PROPERTY_TEST_CASE_STATUS = "Test Case Status";
	private final static String PROPERTY_TEST_RESULT = "Test Result";

	/**
	 * Event types this consumer asks the channel to deliver: FRS manager responses, DFU status
	 * responses and test status events.
	 */
	private final static EventType[] EVENTS_DESIRED = {
	    EventType.FRS_MANAGER_RSP, 
	    EventType.GENERIC_IN_DFU_STATUS_RESPONSE,
	    EventType.TEST_STATUS,
	};
	private PushConsumer consumer_;
	private String fileName_;
	private int totalToTest_;
	private int curTest_;
	private int totalPassed_;
	private int totalTested_;
	/**
	 * Non-null only while a run is active, so it also stops a second start request from restarting
	 * a run in progress.
	 */
	private XmBootloaderTestCase testSuite_[];
	/**
	 * Rows of the result table sent to the panel; trimmed in push so the table never holds more
	 * than 21 rows.
	 */
	private List<String> testDetails_ = new ArrayList<String>();
	private int repeatTime_;
	private StopWatch stopWatch_;
	
	public EventType[] getEventsDesired() 
	{
		return EVENTS_DESIRED;
	}
	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
		if (PROPERTY_FILE_NAME.equals(evt.getPropertyName()))
		{
			fileName_ = ControlPanelFilename.getFilename((String)evt.getNewValue());
		}
		else if (PROPERTY_BROWSE.equals(evt.getPropertyName()))
		{
			if (evt.getNewValue().equals("true"))
				handleFileChooser();
		}
		else if (PROPERTY_REPEAT_TIME.equals(evt.getPropertyName()))
		{
			String val = (String)evt.getNewValue();
			// Text that is not a number makes parseInt throw NumberFormatException, and nothing
			// here catches it.
			repeatTime_ = Integer.parseInt(val);
		}
		else if ((evt.getPropertyName().indexOf("test") != -1) &&
		         (evt.getNewValue().equals("true")))
		{
	        try
            {
	            // A start request that arrives while a suite is still running is ignored.
	            if ( testSuite_ == null)
	            {	            
		            // Shows the chosen test's name and blanks the status, summary and result table
		            // before the counters reset.
		            setTestStatus(evt.getPropertyName(), "", "");
                    sendPropertyChange(PROPERTY_TEST_RESULT, "");
                    
		            totalTested_ = 0;
		            totalPassed_ = 0;
		            curTest_ = 0;
		            testDetails_.clear();
	            	
		            File file = new File(fileName_);
		            byte[] data = FileUtils.readFileToByteArray(file);
		            testSuite_ = XmBootloaderTestCaseFactory.createTestCase(evt.getPropertyName(), consumer_, data);

		            // Each repeat runs every case once, so a repeat time of 3 with a 4-case suite
		            // gives 12 runs.
		            totalToTest_ = repeatTime_ * testSuite_.length;
		            // A repeat time of zero or less leaves nothing to run, so no suite is kept.
		            if (totalToTest_ <= 0)
		            {
		            	testSuite_ = null;
		            	return;
		            }
		            stopWatch_ = new StopWatch();
		            stopWatch_.start();
		            // totalTested_ is 0 here, so this starts the first case; each later case is
		            // started from push once the previous result arrives.
		            testSuite_[totalTested_].run();
	            }
            }
	        catch (IOException e)
            {
                // propertyChange cannot throw checked exceptions, so a failed file read is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }			
		}		
	}
	@Override
	public void push(Event event) 
	{
		if (event instanceof XmBootloaderTestStatusEvent)
		{
		    XmBootloaderTestStatusEvent testEvent = (XmBootloaderTestStatusEvent)event;
		    XmBootloaderTestStatusEvent.Status testStatus = testEvent.getStatus();
		    
		    // PROGRAMMING and VALIDATING are progress steps: they only update the status line and
		    // do not count as a finished test.
		    if ((testStatus != XmBootloaderTestStatusEvent.Status.PROGRAMMING) &&
		        (testStatus != XmBootloaderTestStatusEvent.Status.VALIDATING))
		    {
	            if (testStatus == XmBootloaderTestStatusEvent.Status.PASSED)
	            {
	                totalPassed_++;   
	            }
		    
		        sendPropertyChange(PROPERTY_TEST_CASE_STATUS, testEvent.getDisplayStatus());
		        // Clearing before the add keeps at most 21 rows; the 22nd row starts a fresh
		        // table.
		        if (testDetails_.size() > 20)
		        	testDetails_.clear();
		        // A row holds the case name, its expected error and the actual DFU error, or the
		        // display status when the event carries no actual error.
		        testDetails_.add(ControlPanelTable.createRow(testSuite_[curTest_].getTestCaseName(), 
		        											 testSuite_[curTest_].getExpectedError(), 
		        											 testEvent.getActual() == null ? 
		        											 testEvent.getDisplayStatus() : 
		        											 "" + testEvent.getActual()));
                sendPropertyChange(PROPERTY_TEST_RESULT, ControlPanelTable.createTable(testDetails_));	                
                
	            totalTested_++;
		        sendPropertyChange(PROPERTY_TEST_SUMMARY, 
		        		"Total To Test: " + totalToTest_ +
		        		", Total Tested: " + totalTested_ +
		        		", Total Passed: " + totalPassed_ + 
		        		", TotalTimeUsed (second): " + (stopWatch_.getTime()/1000));
	            
	            // When the last run is done, nulling the suite ends the run and lets the next
	            // start request begin a new one.
	            if (totalTested_ == totalToTest_)
	            {
	            	testSuite_ = null;
	            	testDetails_.clear();
	            	stopWatch_.stop();
	            } 
	            else
	            {
		            // With a 4-case suite and 5 runs done, curTest_ is 5 % 4 = 1, the second case
		            // of the second repeat.
		            curTest_ = totalTested_ % testSuite_.length;	            
		            testSuite_[curTest_].run();
	            }
		    } 
		    else
		    {
		        sendPropertyChange(PROPERTY_TEST_CASE_STATUS, testStatus.toString());  
		    }
		}
		else if ((testSuite_ != null) && (totalTested_ < totalToTest_))
		{
		    testSuite_[curTest_].push(event);
		}
	}
	@Override
	public void link(PushConsumer consumer) 
	{
		consumer_ = consumer;
	}
	@Override
	public void unlink() 
	{
	    consumer_ = null;
	}
    /**
     * Tags FRS manager commands with this tester as their source and pushes the event; returns
     * false without sending when unlinked or given null.
     */
    private boolean sendEvent(Event ev)
    {
        if ((consumer_ != null) && (ev != null))
        {
            if (ev instanceof FrsManagerCommandEvent)
            {
                ((FrsManagerCommandEvent)ev).setSource(FrsManagerCommandSource.XM_BOOTLOADER_TEST);
            }
            consumer_.push(ev);
            return true;
        }
        return false; 
    }	
    /**
     * Sends the value as a property change with a null old value.
     */
    boolean sendPropertyChange(String name, String value)
    {
        return sendEvent(new PropertyChangeRoutable(this, name, null, value));
    }
    private void setTestStatus(String name, String status, String summary)
    {
        sendPropertyChange(PROPERTY_TEST_CASE_NAME, name);
        sendPropertyChange(PROPERTY_TEST_CASE_STATUS, status);
        sendPropertyChange(PROPERTY_TEST_SUMMARY, summary);
    }
	/**
	 * The dialog opens later on the Swing event thread, so the chosen file is stored
	 * asynchronously, after this method has returned.
	 */
	private void handleFileChooser() 
	{
        // Create a file chooser
        SwingUtilities.invokeLater(
        new Runnable()
        {
            public void run()
            {
                File init = getDir();

                JFileChooser fc = new JFileChooser(init);
                int returnVal = fc.showOpenDialog(null);

                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    File file = fc.getSelectedFile();
                    setFile(file);
                    
                }
            }
      	});
	}
	public String getFileName()
	{
	    return fileName_;
	}
    /**
     * Only a readable file is accepted: its absolute path is stored and echoed back to the panel.
     * Otherwise the path is kept and an error is shown in the status line.
     */
    private void setFile(File file)
    {
        if (file.canRead())
        {
        	fileName_ = file.getAbsolutePath();
            sendPropertyChange(PROPERTY_FILE_NAME, file.getAbsolutePath());             
        }
        else
        {
            sendPropertyChange(PROPERTY_TEST_CASE_STATUS, "The selected file is not readable.");
        }
    }
    private File getDir()
    {
        // A null fileName_ gives an empty path, which does not exist, so browsing before a file
        // name is set starts in the working directory.
        File init = new File(fileName_ == null ? "" : fileName_);
        if (init.exists())
        {
            // An existing file opens the chooser in its parent directory; an existing directory is
            // used as it is.
            if (!init.isDirectory())
            {
                init = init.getParentFile();
            }
        }
        else
        {
            init = new File(System.getProperty("user.dir"));
        }
        return init;
    }
}
