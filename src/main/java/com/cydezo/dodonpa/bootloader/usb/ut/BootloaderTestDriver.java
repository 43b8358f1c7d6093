package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is responsible for running the available tests by
 * creating them and running them as sub-tasks.
 */
public class BootloaderTestDriver extends UnitTestProcess
{
  /**
   * Queue of enabled test names; the head is always the running test and is removed when it ends.
   */
  private ArrayList<String> testsToRun_ = new ArrayList<String>();
  private ArrayList<String> testNames_;
  private HashMap<String, Boolean> enables_;
  private HashMap<String, String> results_;
  private HashMap<String, UnitTestProcess> testObjs_;

  private int totalActiveTests_;
  private int failedTests_;

  private BootloaderUnitTestProcessor processor_;

  private boolean running_ = false;
  private String currentTestName_ = null;

  private String filename_ = null;

  /**
   * Create a driver object to run all enabled unit tests. Upon completion,
   * report the results to the UnitTestProcessor.
   * 
   * @param processor
   *          to display the results upon completion of the test.
   */
  public BootloaderTestDriver(BootloaderUnitTestProcessor processor)
  {
    super(null, "Test Driver");

    processor_ = processor;
    testNames_ = new ArrayList<String>();
    testObjs_ = new HashMap<String, UnitTestProcess>();
    enables_ = new HashMap<String, Boolean>();
    results_ = new HashMap<String, String>();

    // Add all the tests that are available for execution
    BootTest.addTests(this);
    // Tests run in the order they were added here, boot tests first, and all start enabled.
    DownloadTest.addTests(this);
  }

  /**
   * Start a driver test. This is unused here.
   */
  @Override
  public void start(String filename)
  {
  }

  /**
   * Add a test to this suite. The tests that we want to run will be a sub-set
   * of the tests added by this method.
   * 
   * @param name
   * @param test
   */
  public void addTest(String name, UnitTestProcess test)
  {
    testNames_.add(name);
    testObjs_.put(name, test);
    // Adding a name twice replaces the test object but lists the name twice in testNames_.
    enables_.put(name, true);
    results_.put(name, "");
  }

  /**
   * Clear all selections
   */
  public void clearAllSelected()
  {
    for (String name : testNames_)
    {
      enables_.put(name, false);
    }
  }

  /**
   * Select a given test with given name
   * 
   * @param name
   * @param state
   */
  public void setSelected(String name, boolean state)
  {
    enables_.put(name, state);
  }

  /**
   * Get one test's result. Result can be "", "Failed", "Passed"
   */
  public String getResult(String name)
  {
    return results_.get(name);
  }

  /**
   * Return the number of tests done.
   */
  public int getDoneTests()
  {
    // While running, 3 selected tests with 2 left in the queue gives 1 done.
    return totalActiveTests_ - testsToRun_.size();
  }

  /**
   * Return the number of tests selected for test.
   */
  public int getSelectedTests()
  {
    return totalActiveTests_;
  }

  /**
   * Return the number of failed tests after execution.
   */
  public int getFailedTests()
  {
    return failedTests_;
  }

  /**
   * General "run" API. Run selected tests.
   */
  public void run(String filename)
  {
    // A second run while tests are active is ignored rather than restarting the queue.
    if (running_)
      return;

    running_ = true;

    filename_ = filename;

    // Initialize the results and list of things to run.
    testsToRun_.clear();
    failedTests_ = 0;
    totalActiveTests_ = 0;
    for (String name : testNames_)
    {
      results_.put(name, "");
      // The name must have been added via addTest; an unknown name gives a null here and throws.
      if (enables_.get(name).booleanValue())
      {
        testsToRun_.add(name);
        totalActiveTests_++;
      }
    }

    // Start the top test
    if (testsToRun_.size() != 0)
    {
      currentTestName_ = testsToRun_.get(0);
      UnitTestProcess firstTest = testObjs_.get(currentTestName_);
      startSubProcess(firstTest, filename_);
    }
    else
    {
      // With nothing selected the driver never starts, but listeners still get the zero counts
      // below.
      running_ = false;
    }

    processor_.onTestStatusChange();
  }

  /**
   * Get names of all tests.
   */
  public ArrayList<String> getTestNames()
  {
    return testNames_;
  }

  /**
   * Handle the test a sub-task completion. Update the status and start the next
   * test.
   */
  @Override
  public void subProcessEnded(boolean passed)
  {
    if (passed)
    {
      results_.put(currentTestName_, "Passed");
    }
    else
    {
      results_.put(currentTestName_, "Failed");
    }

    displayStatus("");

    // The head is removed only after its result is stored under currentTestName_, which still
    // names it.
    testsToRun_.remove(0);
    if (!passed)
    {
      failedTests_++;
    }

    // Each completion starts the next test, so tests run one after another, never in parallel.
    if (testsToRun_.size() > 0)
    {
      currentTestName_ = testsToRun_.get(0);
      UnitTestProcess nextTest = testObjs_.get(currentTestName_);
      startSubProcess(nextTest, filename_);
    }
    else
    {
      running_ = false;
      currentTestName_ = null;
    }

    processor_.onTestStatusChange();
  }

  /**
   * Returns true if test driver is in the process of running tests.
   */
  public boolean isRunning()
  {
    return running_;
  }

  @Override
  public void handleEvent(Event event)
  {
  }

  @Override
  public void sendEvent(Event ev)
  {
    processor_.sendEvent(ev);
  }

  @Override
  public void displayStatus(String s)
  {
    processor_.displayStatus(s);
  }
}
