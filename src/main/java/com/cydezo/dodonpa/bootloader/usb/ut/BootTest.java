/*
 * Runs one boot-up scenario as a chain of sub-processes: an initializer, a reset into the loader,
 * a loader that injects the fault chosen for the test case, then a launch command followed by a
 * checker. start must be called first; it sets the INITIALIZING state and launches the first
 * stage. Each successful stage completion arrives through subProcessEnded, and nextState reads
 * state_ to start the following stage, while any failed stage ends the whole test as failed. All
 * stages share the same filename.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbCommandEvent;

import java.util.HashMap;

/**
 * This unit test simulates various boot-up conditions.
 * 
 * Supported test conditions are:
 * 
 * 1) Complete successfully 2) Fail CRC test during download 3) Application is
 * blank (i.e., never downloaded) 4) Download gets interrupted (stops in the
 * middle).
 */
public class BootTest extends UnitTestProcess
{
  /**
   * Chooses which load fault the loader injects and which checker result counts as a pass.
   */
  public static enum TestCase
  {
    BOOT_TEST_NORMAL, BOOT_TEST_CRC_ERR, BOOT_TEST_ERASED, BOOT_TEST_INTERRUPTED
  }

  /**
   * Records which stage is running, so that nextState knows what to start when that stage reports
   * success.
   */
  private static enum State
  {
    IDLE, INITIALIZING, RESETTING, LOADING, CHECKING
  }

  private TestCase testCase_;
  private State state_;
  private UnitTestChecker checker_;
  /**
   * Maps each test case to its injected fault; it is built once and only read to configure the
   * loader.
   */
  private HashMap<TestCase, UnitTestLoader.LoadError> loadError_;
  private UnitTestLoader loader_;

  private String filename_ = null;

  /**
   * Create a test of a given type.
   * 
   * @param parent
   * @param testCase
   */
  public BootTest(UnitTestProcess parent, TestCase testCase)
  {
    super(parent, "Boot-up Test");
    state_ = State.IDLE;

    testCase_ = testCase;
    loadError_ = new HashMap<TestCase, UnitTestLoader.LoadError>();
    loadError_.put(TestCase.BOOT_TEST_NORMAL, UnitTestLoader.LoadError.NO_ERROR);
    loadError_.put(TestCase.BOOT_TEST_CRC_ERR, UnitTestLoader.LoadError.BIT_ERROR);
    loadError_.put(TestCase.BOOT_TEST_ERASED, UnitTestLoader.LoadError.STOP_AT_ERASE);
    loadError_.put(TestCase.BOOT_TEST_INTERRUPTED, UnitTestLoader.LoadError.STOP_IN_DATA);

    checker_ = new UnitTestChecker(this);
    // The loader is created once, with this test case's fault, and the same instance is reused on
    // every run.
    loader_ = new UnitTestLoader(this, true, loadError_.get(testCase_));
  }

  /**
   * Add a suite of these tests to a test driver.
   * 
   * @param testDriver
   */
  public static void addTests(BootloaderTestDriver testDriver)
  {
    testDriver.addTest("Boot Test normal", new BootTest(testDriver,
        TestCase.BOOT_TEST_NORMAL));
    testDriver.addTest("Boot Test CRC err", new BootTest(testDriver,
        TestCase.BOOT_TEST_CRC_ERR));
    testDriver.addTest("Boot Test blank flash", new BootTest(testDriver,
        TestCase.BOOT_TEST_ERASED));
    testDriver.addTest("Boot Test interrupted D/L", new BootTest(testDriver,
        TestCase.BOOT_TEST_INTERRUPTED));
  }

  @Override
  public void start(String filename)
  {
    state_ = State.INITIALIZING;

    filename_ = filename;

    startSubProcess(new UnitTestInitializer(this), filename_);
  }

  @Override
  public void handleEvent(Event evt)
  {
  }

  @Override
  public void subProcessEnded(boolean status)
  {
    // A failed stage ends the test immediately and no later stage is started.
    if (!status)
    {
      end(false);
    }
    else
    {
      nextState();
    }
  }

  private void nextState()
  {
    switch (state_)
    {
    // In IDLE no stage is running, so a completion report here starts nothing.
    case IDLE:
      break;
    case INITIALIZING:
      state_ = State.RESETTING;
      startSubProcess(new UnitTestResetToLoader(this), filename_);
      break;
    case RESETTING:
      state_ = State.LOADING;
      displayStatus("Starting loader process.");
      startSubProcess(loader_, filename_);
      break;
    case LOADING:
      state_ = State.CHECKING;
      // LAUNCH is sent before the checker starts, so the checker sees the device as it is after
      // the launch request.
      sendEvent(new BootloaderUsbCommandEvent(
          BootloaderUsbCommandEvent.Command.LAUNCH));
      startSubProcess(checker_, filename_);
      break;
    case CHECKING:
      state_ = State.IDLE;

      boolean status;
      // Only the normal case expects the application to be running; every fault case passes only
      // if the checker reports bad flash, e.g. CRC_ERR with BIT_ERROR.
      if (testCase_ == TestCase.BOOT_TEST_NORMAL)
      {
        status = checker_.isInApplication();
      }
      else
      {
        status = checker_.isFlashBad();
      }

      end(status);
      break;
    }
  }

}
