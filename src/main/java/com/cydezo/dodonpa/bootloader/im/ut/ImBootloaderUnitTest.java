package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.fsp.hid.HCommTarget;

import java.io.IOException;

/**
 * <p>
 * Title: ImBootloaderUnitTest defines a single test for the bootloader testing suite.
 * </p>
 * 
 * <p>
 * Each test has a name, a description and a pass/fail result. It is driven by events handled in 
 * the push() method and some test state information. Note that, while the test is driven via the 
 * push() method, events targeted toward the panel or methods, that contained this test, are passed
 * through to all of the tests using methods in this class. For example if the user wishes to quit
 * the program, then the stop request will come from the panel or main application, but that need
 * to clean up are performed in the test's onTestStop() method. If the test needs to get some outside
 * input, the main panel needs to cooperate, so that the disparate tests can share a GUI.
 * </p>
 * 
 * <p>
 * ImBootloaderUnitTest supports a simple test flow chart as follows:
 * </p>
 * 
 * <p>
 * <pre>
 *                panel/test interface
 *                        ||
 *                 +------'\ /'------+
 *                 |  setHcommTarget |  set the interface to the hardware, if it is needed.
 *                 |        \ /      |
 *                 |        '_'      |
 *                 |  onTestStart()  |  perform test specific GUI stuff and then return
 *                 |        \ /      |
 *                 |        '_'      |
 * [TEST COMPLETE]            push()  |<-------
 *           ||    |                 |        |
 *           ||    |        |        |  test specific behavior
 * [TEST FAILED]   |      \ /       |        |
 *           ||    |      '_'        |--------
 *           ||    |  onTestStop()   |
 *           ||    |        ||       |
 *           \\=>  +------.__.-------+ 
 * </pre>
 * </p>
 * 
 */
public abstract class ImBootloaderUnitTest
{
    /**
     * Reference to HCommTarget representing the Infinity Mirror target.
     */
    private HCommTarget target_ = null;
    
    /**
     * A flag indicating if the test is enabled or not.
     */
    private boolean isEnabled_ = false;
    
    
    /**
     * Set through setComplete; this class never changes it and never resets it between runs.
     */
    private boolean isComplete_ = false;

    
    /**
     * When the test is selected to run, it will need to initialize itself and do any setup
     * necessary to perform the test, such as for example presenting a dialog window to choose a file
     * on disk. The setup needs to be performed at this point, as in most cases, it is not known if
     * the test will even be run when the execution of the tests is forked off.
     * 
     * @param consumer is a pointer back the panel that will be driving the UI functions, and will be needed
     *        to forward events setup by the test to be handled by the test class.
     *        
     * @param imageFileName is the name of the image file to be used as a test reference, if there is one
     *        used. The file load is a convenience, in order to centrally drive the UI for unit tests.
     *        
     * @throws IOException if there is any problem that causes the test to abort prior to execution. 
     *         This failure is returned for the test, if such is the case.
     */
    public abstract void onTestStart(PushConsumer consumer, String imageFileName) throws IOException;


    /**
     * After a test completes in any way -- normal passing, normal failure, abnormal failure or aborted
     * by user input -- the onTestStop() method will be called. At this point, the test can clean up
     * resources, system and otherwise, to prepare for execution of the following test.
     * 
     */
    public abstract void onTestStop();


    /**
     * Handle push events targeted for the test and return test results.
     * 
     * @param event to be handled by this test.
     */
    public abstract void push(Event event);


    /**
     * Returns the name of the test, so that results can be identified.
     * 
     * @return name of the test.
     */
    public abstract String getName();


    /**
     * Returns the description of the test, a few lines next to the name, so that an external agent
     * can understand what is being tested.
     * 
     * @return description of the test.
     */
    public abstract String getDescription();


    /**
     * The result of the test.
     * 
     * @return true, if the test has passed.  
     */
    public abstract boolean isPassed();
    

    /**
     * If this test fails then the reason for failure can be noted.
     * 
     * @return null if passed or failure description if failed.
     */
    public abstract String getFailureDescription();
    
    
    /**
     * Returns the name of the class of tests this test belongs to.
     * 
     * @return the test class name.
     */
    public abstract String getTestClass();
    
    
    
    /**
     * Only true after setEnabled(true); a new test starts out disabled.
     */
    public boolean isEnabled() {
        return isEnabled_;
    }


    /**
     * Only stores the flag. Nothing in this class checks it before onTestStart or push.
     */
    public void setEnabled(boolean enable) {
        this.isEnabled_ = enable;
    }

    
    /**
     * Reports only what the last setComplete call stored; it is not derived from isPassed.
     */
    public boolean isComplete() {
        return isComplete_;
    }


    /**
     * Callers own this flag; it is never cleared automatically when a test restarts.
     */
    public void setComplete(boolean complete) {
        this.isComplete_ = complete;
    }
    
    
    /**
     * Captured the Infinity Mirror target interface as the test runs.
     * 
     * @param target is the reference to the HCommTarget instance associated with Infinity Mirror.
     */
    public void setHcommTarget(HCommTarget target) {
        // A null target is accepted and stored as it is.
        target_ = target;
    }
    
    
    /**
     * Most tests need to communicate with the hardware, so they should access the target using the
     * target access reference captured during the test run.
     * 
     * @return target is the reference to the HCommTarget instance associated with Infinity Mirror.
     */
    public HCommTarget getHcommTarget() {
        // Returns null until setHcommTarget has been called, so tests that use the hardware need
        // the target set first.
        return target_;
    }
}
