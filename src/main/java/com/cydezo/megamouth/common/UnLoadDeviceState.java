/*
 * Ends a test run: on entry it publishes a pass/fail image of the fixture, logs a summary line per
 * device, sets each device's LED, then sends a status request downstream and empties the shared
 * device collection. The collection is read from the context under "deviceUnderTestCollection", so
 * the image, summary and LED steps must run before clear() empties it. After entry the state stays
 * put and returns Normal on Enter, on any event in continuous test mode, or, with auto-advance
 * enabled, when the downstream event channel reports it was destroyed.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.CoreUtils;
import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.BridgeEventDownstream;
import com.cydezo.cyclone.events.DownstreamEventChannelStatusEvent;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.fsp.hid.genericOut.FactCalStatusRequestEvent;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.FsmBaseState;
import com.cydezo.megamouth.core.ImageSectionOverlay;
import com.cydezo.megamouth.core.StatusFormatter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

public class UnLoadDeviceState extends FsmBaseState{
  /**
   * Region states passed to ImageSectionOverlay.setRegion; a device that is not attached keeps
   * STATUS_UNKNOWN.
   */
  private static final int STATUS_UNKNOWN = 0;
  private static final int STATUS_PASSED = 1;
  private static final int STATUS_FAILED = 2;

  private ImageSectionOverlay image_;
  
  /**
   * Both flags are re-read from properties on each onEnter and decide in handleEvent when the
   * state advances.
   */
  private boolean doAutoAdvance_ = false;
  private boolean continuousTestMode_ = false;

  /**
   * Returns false and does nothing for a null context; otherwise it returns true, even when no
   * collection is stored. Being static, it needs only a context, not a state instance.
   */
  public static boolean clear(FsmContextInterface context) {
    if (context == null)
      return false;
    
    FactCalStatusRequestEvent ev = new FactCalStatusRequestEvent();
    ev.setOperation(true);
    context.sendEvent(new BridgeEventDownstream(ev, null, 0));
    
    DeviceUnderTestCollection devices = (DeviceUnderTestCollection)context.getObject("deviceUnderTestCollection");
    if (devices != null)
      devices.clear();
    
    return true;
  }
  
  /**
   * Each line reads "<location> (<tracking number>) => pass-or-fail text", and a failing device
   * adds its cause and action text; the line goes to the device's own log at INFO and to the
   * context log at the green or red result level, indented by three spaces.
   */
  private void displaySummary(FsmContextInterface context){
    DeviceUnderTestCollection devices = (DeviceUnderTestCollection)context.getObject("deviceUnderTestCollection");
    context.log(StatusFormatter.RESULT_INFO, "cts.unLoadDevice.summary", null);
    
    for (DeviceUnderTest dev : devices.values()) {
      Level logLevel = Level.INFO;
      StringBuffer curDev = new StringBuffer();
      
      curDev.append(dev.getFtaLocation() + " ");
      curDev.append("(" + dev.getTrackingNumber() + ")");
      curDev.append(" => ");
      if (dev.isPassed()){
        curDev.append(context.getProperties().getMessage   ("fsm.pass"));
        logLevel = StatusFormatter.RESULT_GREEN;
      } else{
        curDev.append(context.getProperties().getMessage   ("fsm.fail"));
        curDev.append("\t" + context.getProperties().getMessage("fsm.cause"));
        curDev.append(" " + dev.getStatus().causeToString());
        curDev.append("\t" + context.getProperties().getMessage("fsm.action"));
        curDev.append(" " + dev.getStatus().actionToString());
        logLevel = StatusFormatter.RESULT_RED;
      }
      dev.log(Level.INFO, "cts.unLoadDevice.summary", null, false);
      dev.log(Level.INFO, curDev.toString(), null, false);
      StringBuffer summary = new StringBuffer();
      summary.append("   ");
      summary.append(curDev.toString());
      context.log(logLevel,summary.toString(), null);
    }
  }

  private void setLED(FsmContextInterface context){
    DeviceUnderTestCollection devices = (DeviceUnderTestCollection)context.getObject("deviceUnderTestCollection");
    for (DeviceUnderTest dev : devices.values()) {
      dev.setLED();
    }
  }

  private void displayImage() {
    DeviceUnderTestCollection devices = (DeviceUnderTestCollection)getContext().getObject("deviceUnderTestCollection");

    // cts.path.photos holds one candidate directory per line, tried in order. For each of the
    // three images, the first path whose path+name URL can be opened is stored in
    // cts.unLoadDevice.image.file.N, and later paths are skipped once that property is non-empty;
    // file properties that are already set are never probed.
    String[] possiblePaths = getContext().getProperties().getProperty("cts.path.photos").split("\n");
    String[] photoNames = {
        getContext().getProperties().getProperty("cts.unLoadDevice.image.name.0"),
        getContext().getProperties().getProperty("cts.unLoadDevice.image.name.1"),
        getContext().getProperties().getProperty("cts.unLoadDevice.image.name.2")};
    int[] photoIndices = { 0, 1, 2 };
    // set the photo to be displayed
    for (String path : possiblePaths) {
      int photoIndex = 0;
      for (String photo : photoNames) {
        String fileProperty = "cts.unLoadDevice.image.file." + photoIndices[photoIndex++];
        String fileValue = getContext().getProperties().getProperty(fileProperty);
        if (fileValue == null || fileValue.equals(""))  {
          try {
            String filename = DriverUtilities.getUri(getClass(), path + photo);
            URL url = new URL(filename);
            // Opening and closing the stream only tests that the resource exists; any failure
            // skips this path for this image.
            url.openStream().close();
          } catch (MalformedURLException e) {
            continue;
          } catch (IOException e) {
            continue;
          }
          getContext().getProperties().setProperty(fileProperty, path + photo);
        }
      }
    }

    // The overlay is built from the updated properties, so it sees the file names found above.
    image_ = new ImageSectionOverlay(getContext().getProperties().getProperties(), "cts.unLoadDevice.image");
    for (DeviceUnderTest dev : devices.values()) {
      String devLoc = String.valueOf(dev.getFtaLocation());
      int devStatus = STATUS_UNKNOWN;
      if (dev.deviceAttached()) {
        if (dev.isPassed())
          devStatus = STATUS_PASSED;
        else
          devStatus = STATUS_FAILED;
      }
      image_.setRegion(devLoc, devStatus);
    }
    // With a single device, region "1" is also set from isAnyPassed, so a lone passing device at
    // location 3 marks both region 3 and region 1 as passed.
    if (devices.values().size() == 1)
      image_.setRegion("1", devices.isAnyPassed() ? STATUS_PASSED:STATUS_FAILED);
    getContext().putObject("__objectUiImage__", image_);
  }
  
  @Override
  public FsmTransition onEnter(FsmContextInterface context) {
    setContext(context);
    doAutoAdvance_ = getContext().getProperties().getPropertyBoolean("common.unloadDevice.autoAdvance", false);
    continuousTestMode_ = getContext().getProperties().getPropertyBoolean("cts.test.continuous", false);
    
    if (!doAutoAdvance_)
      getContext().log(Level.INFO, "cts.unLoadDevice.prompt1a", "cts.prompt");
    else
      getContext().log(Level.INFO, "cts.unLoadDevice.prompt1b", "cts.prompt");
    
    displayImage();
    displaySummary(getContext());
    setLED(getContext());
    clear(getContext());
    
    // Returning null keeps the machine in this state until handleEvent returns a transition.
    return null;
  }

  @Override
  public FsmTransition handleEvent(Event event) {
    boolean autoAdvance = false;
     
    // Only a DESTROYED channel status triggers auto-advance, and only when
    // common.unloadDevice.autoAdvance was true on entry.
    if (event.getType() == Event.EventType.DOWNSTREAM_EVENT_CHANNEL_STATUS) {
        DownstreamEventChannelStatusEvent evds =
          (DownstreamEventChannelStatusEvent) event;
      if (evds.getStatus() == DownstreamEventChannelStatusEvent.StatusType.DESTROYED)
        autoAdvance = doAutoAdvance_;
    }
    
    // In continuous test mode any event at all moves on immediately.
    if (continuousTestMode_ || autoAdvance || CoreUtils.isEnterKey(event))
      return FsmTransition.Normal;
    
    return null;
  }
}
