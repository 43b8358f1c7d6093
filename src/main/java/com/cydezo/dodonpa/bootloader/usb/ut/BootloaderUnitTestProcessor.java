/*
 * Connects the event channel, the test driver and the panel's properties. While a consumer is
 * linked, push turns connection status events into AppConnected/BootConnected properties and then
 * forwards every event to the driver. propertyChange reacts to panel requests: it stores filename,
 * sends reset or launch commands, answers "hello" with a results report, and starts "run". The
 * driver calls back onTestStatusChange and displayStatus, which are republished as properties.
 * Everything outgoing goes through consumer_ and is dropped silently while unlinked.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.BootloaderConnectionStatusEvent;
import com.cydezo.cyclone.events.ConnectionStatusEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbCommandEvent;
import com.cydezo.fsp.hid.genericOut.ResetToBootloaderEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

public class BootloaderUnitTestProcessor implements PushProcessor,
    PropertyChangeListener
{
  private static final Event.EventType[] EVENTS_SUPPLIED = new Event.EventType[] {};
  /**
   * Only the two connection status types are handled here; the others are only forwarded to the
   * driver.
   */
  private static final Event.EventType[] EVENTS_DESIRED = new Event.EventType[]
  { Event.EventType.CONNECTION_STATUS, Event.EventType.BOOTLOADER_CONNECTION_STATUS,
      Event.EventType.GENERIC_HID_RECEIVE, Event.EventType.PROPERTY_CHANGE_ROUTABLE,
      Event.EventType.BOOTLOADER_USB_STATUS_EVENT, };

  private static Logger log_ = Logger
      .getLogger(BootloaderUnitTestProcessor.class.getName());

  private PushConsumer consumer_;

  private String filename_ = null;

  private boolean appConnected_ = false;
  private boolean bootConnected_ = false;
  /**
   * Creating the driver registers every available test, with all of them enabled.
   */
  private BootloaderTestDriver testDriver_ = null;

  public BootloaderUnitTestProcessor()
  {
    testDriver_ = new BootloaderTestDriver(this);
  }

  @Override
  public Event.EventType[] getEventsDesired()
  {
    return EVENTS_DESIRED;
  }

  @Override
  public void push(Event event)
  {
    // While unlinked, events are dropped entirely, so the driver does not see them either.
    if (consumer_ == null)
      return;

    switch (event.getType())
    {
    case CONNECTION_STATUS:
      handleApplicationConnectionStatusEvent((ConnectionStatusEvent) event);
      break;

    case BOOTLOADER_CONNECTION_STATUS:
      handleBootloaderConnectionStatusEvent((BootloaderConnectionStatusEvent) event);
      break;

    default:
      break;
    }

    // Every event is forwarded whatever its type, after any connection status has been published.
    testDriver_.handleEventWrapper(event);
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

  @Override
  public Event.EventType[] getEventsSupplied()
  {
    return EVENTS_SUPPLIED;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    if (evt.getPropertyName().equalsIgnoreCase("interfaceId"))
    {
    }

    if (evt.getPropertyName().equalsIgnoreCase("filename"))
    {
      // Stored for the next run; tests started before any filename arrives receive null.
      filename_ = (String) evt.getNewValue();
    }

    // Only the exact string "true" triggers the reset; other values are ignored.
    if (evt.getPropertyName().equalsIgnoreCase("resetApp")
        && evt.getNewValue().equals("true"))
    {
      resetApplication();
    }

    if (evt.getPropertyName().equalsIgnoreCase("launchApp")
        && evt.getNewValue().equals("true"))
    {
      launchApplication();
    }

    if (evt.getPropertyName().equalsIgnoreCase("hello"))
    {
      // Answered with a full snapshot whatever the property's value.
      reportTestResults();
    }

    if (evt.getPropertyName().equalsIgnoreCase("run"))
    {
      runSelected((String) evt.getNewValue());
    }
  }

  /**
   * Send a reset application command.
   */
  private void resetApplication()
  {
    log_.finer("Send reset request message to application");
    sendEvent(new ResetToBootloaderEvent());
  }

  /**
   * Send a launch application command via USB.
   */
  private void launchApplication()
  {
    log_.finer("Send launch command to bootloader");
    sendEvent(new BootloaderUsbCommandEvent(
      BootloaderUsbCommandEvent.Command.LAUNCH));
  }

  /**
   * Handle initialization or change in communications status with the
   * application firmware.
   * 
   * @param event
   *          the event containing the USB status
   */
  private void handleApplicationConnectionStatusEvent(
      ConnectionStatusEvent event)
  {
    appConnected_ = event.isDeviceConnected();
    setProperty("AppConnected", appConnected_ ? "Yes" : "No");
  }

  /**
   * Handle initialization or change in communications status with the
   * bootloader firmware.
   * 
   * @param event
   *          the event containing the shared USB connection status
   */
  private void handleBootloaderConnectionStatusEvent(
      BootloaderConnectionStatusEvent event)
  {
    bootConnected_ = event.isDeviceConnected();
    setProperty("BootConnected", bootConnected_ ? "Yes" : "No");
  }

  private void reportTestResults()
  {
    // The counts go first, then one testStatus per test in registration order, which sets the
    // order in which the panel creates rows.
    setProperty("selectedTests", "" + testDriver_.getSelectedTests());
    setProperty("doneTests", "" + testDriver_.getDoneTests());
    setProperty("failedTests", "" + testDriver_.getFailedTests());
    for (String name : testDriver_.getTestNames())
    {
      String result[] =
      { name, testDriver_.getResult(name) };

      setProperty("testStatus", result);
    }
  }

  public void onTestStatusChange()
  {
    reportTestResults();
  }

  /**
   * Publish a property change related to this object
   * 
   * @param name
   *          naming property
   * @param value
   *          of the property
   */
  void setProperty(String name, Object value)
  {
    // The old value is passed as null.
    if (consumer_ != null)
    {
      consumer_.push(new PropertyChangeRoutable(this, name, null, value));
    }
  }

  public void sendEvent(Event ev)
  {
    if (consumer_ != null)
    {
      consumer_.push(ev);
    }
  }

  private void runSelected(String selections)
  {
    // A run request that arrives while tests are running is ignored, not queued.
    if (testDriver_.isRunning())
      return;

    testDriver_.clearAllSelected();
    // Names that match no test only add unused enable entries, because run iterates the registered
    // names; an empty string yields [""], so nothing runs and the counts report 0 selected.
    for (String selection : selections.split(","))
    {
      testDriver_.setSelected(selection, true);
    }

    // The driver reports 0 selected and stops at once if no registered test is enabled.
    testDriver_.run(filename_);
  }

  public void displayStatus(String s)
  {
    setProperty("statusDisplay", s);
  }
}
