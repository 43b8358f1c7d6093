/*
 * Runs a queue of firmware upgrade requests one at a time as a push processor on an event channel,
 * and reports found devices, stages and progress to the UI as property-change events. While idle,
 * push sends second ticks to a poller and sends identification and bootloader status replies to
 * handlers that announce devices through "dfu_add". An "upgrade" property change installs the
 * request collection. updateNext then removes the first request and builds the matching upgrader
 * as current_, which receives every later event until it returns a non-null transition. Normal
 * advances to the next request, and any other transition aborts the whole run. Every send is
 * skipped unless link has stored a consumer; unlink restores the default data mode and drops the
 * consumer.
 */
package com.cydezo.dodonpa.dfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.DeviceIdentification.DEVICE_CLASS;
import com.cydezo.cyclone.driver.JarFileExtractor;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.dodonpa.frs.FrsManagerCommandEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbCommandEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.genericOut.DfuStatusRequestEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.jfreespace.Device;
import com.cydezo.jfreespace.DeviceFilter;
import com.cydezo.jfreespace.Discovery;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

public class DfuManager implements PushProcessor, DfuParentInterface {
      /**
       * Event types delivered to push; while idle only four of them are dispatched, and during an
       * upgrade every delivered event goes to the current upgrader.
       */
      private static final EventType[] EVENTS_DESIRED = {EventType.SYSTEM_TICK, EventType.HID_DEVICE_IDENTIFICATION,
        EventType.FRS_MANAGER_RSP, EventType.GENERIC_IN_DFU_STATUS_RESPONSE, EventType.BOOTLOADER_USB_RESPONSE,
        EventType.BOOTLOADER_USB_STATUS_EVENT, EventType.DEVICE_SELECTION, EventType.IM_BL_DAEMON_RESPONSE,
        EventType.GENERIC_IN_DFU_STATUS_RESPONSE};
      
      /**
       * Event types that may be pushed, both this class's own polls and mode requests and whatever
       * the upgraders send through sendEvent.
       */
      private static final EventType[] EVENTS_SUPPLIED = {
        EventType.GENERIC_OUT_DATA_MODE_REQUEST,
        EventType.GENERIC_OUT_PRODUCT_ID_REQUEST,
        EventType.GENERIC_OUT_DFU_COMMAND,
        EventType.FRS_MANAGER_CMD, 
        EventType.BOOTLOADER_USB_REQUEST, 
        EventType.IM_BL_DAEMON_REQUEST,
        EventType.GENERIC_OUT_DFU_STATUS_REQUEST,};
      
      private Logger log_ = Logger.getLogger(DfuManager.class.getName());
      /**
       * Destination for all outgoing events; set by link, cleared by unlink, and every send is
       * skipped while it is null.
       */
      private PushConsumer consumer_ = null;
      /**
       * Pending requests; updateNext removes them from the front through an iterator, so the
       * collection must support Iterator.remove. It is null when no run is active.
       */
      private Collection<DfuRequest> upgrades_ = null;
      /**
       * Upgrader for the request being processed; while it is non-null, push forwards every event
       * to it instead of doing discovery.
       */
      private DfuInterface current_ = null;
      /**
       * Count of requests started in the current run, used for the "Upgrade # n of m" stage text.
       */
      private int deviceCounter_ = 0;
      /**
       * Built from the "filter" property; null until that property is first set, and passed to
       * discovery as is.
       */
      private DeviceFilter filter_ = null;

      @Override
      public EventType[] getEventsDesired() {
            return EVENTS_DESIRED;
      }

      @Override
      public void push(Event event) {
            // The upgrader decides the outcome. Null keeps it running, Normal means it finished
            // and the next request starts, and anything else ends the whole run.
            if (null != current_) {
                  FsmTransition transition = current_.handleEvent(event);
                  if (null == transition) {
                        return;
                  }
                  if (FsmTransition.Normal == transition) {
                        updateNext();
                  } else {
                        log_.warning("Aborting upgrade process");
                        // Dropping the queue as well as the upgrader stops the remaining requests
                        // from starting; the UI is told it is no longer busy and to clear its
                        // list.
                        current_ = null;
                        upgrades_ = null;
                        sendPropertyChange("busy", "false");
                        sendPropertyChange("dfu_clear", "true");
                  }
            } else {
                  // Discovery only happens while idle; any other event type is ignored here.
                  switch (event.getType()) {
                        case SYSTEM_TICK:
                              handleSystemTick((SystemTickEvent) event);
                              break;
                        case HID_DEVICE_IDENTIFICATION:
                              handleDeviceIdentification((HidDeviceIdentificationEvent) event);
                              break;
                        case BOOTLOADER_USB_STATUS_EVENT:
                              handleUsbBootloaderResponse((BootloaderUsbStatusResponseEvent) event);
                              break;
                        case GENERIC_IN_DFU_STATUS_RESPONSE:
                              handleImBootloaderResponse((DfuStatusResponseEvent) event);
                              break;
                  }
            }
      }

      private void handleSystemTick(SystemTickEvent event) {
            // Polling runs once per second tick and only while linked.
            if (null == consumer_ || !event.isSecondTick()) {
                  return;
            }
            // Each second this queries the USB bootloader version, the DFU status of both dongle
            // and handheld, and the product id. Replies come back as events and reach the handlers
            // below, and "tick" tells the UI that a poll round was sent.
            consumer_.push(new BootloaderUsbCommandEvent(BootloaderUsbCommandEvent.Command.READVER));
            consumer_.push(new DfuStatusRequestEvent(HCommTarget.Dongle));
            consumer_.push(new DfuStatusRequestEvent(HCommTarget.Handheld));
            consumer_.push(new ProductIdRequestEvent());
            sendPropertyChange("tick", "");
      }

      private void handleDeviceIdentification(HidDeviceIdentificationEvent event) {
            addDevicetoUi(event.getDeviceId());
      }

      /**
       * Maps a USB bootloader status reply onto an identification with a fixed "0.0.0" version,
       * taking offset as the part number and window as the build number.
       */
      private void handleUsbBootloaderResponse(BootloaderUsbStatusResponseEvent event) {
            DeviceIdentification device = new DeviceIdentification();
            device.setSoftwarePartNumber(event.getOffset());
            device.setSoftwareVersion("0.0.0");
            device.setSoftwareBuildNumber(event.getWindow());
            device.setUsbProductId(event.getProductId());
            addDevicetoUi(device);
      }

      private void handleImBootloaderResponse(DfuStatusResponseEvent event) {
            // Only replies whose source is the bootloader are shown as devices.
            if (DfuStatusResponseEvent.Source.Bootloader != event.getSource()) {
                  return;
            }
            DeviceIdentification device = new DeviceIdentification();
            // Device class follows which side answered: dongle, or handheld as LOOP. A reply from
            // any other source adds nothing.
            if (HCommTarget.Dongle == event.getHcommSource()) {
                  device.setDeviceClass(DEVICE_CLASS.DONGLE.ordinal());
            } else if (HCommTarget.Handheld == event.getHcommSource()) {
                  device.setDeviceClass(DEVICE_CLASS.LOOP.ordinal());
            } else {
                  return;
            }
            device.setSoftwarePartNumber(event.getLoaderPart());
            device.setSoftwareVersion("0.0.0");
            device.setSoftwareBuildNumber(event.getLoaderBuild());
            addDevicetoUi(device);
      }

      /**
       * Sends the value as a property change with no old value; nothing is sent while unlinked.
       */
      private void sendPropertyChange(String name, Object value) {
            if (null == consumer_) {
                  return;
            }
            consumer_.push(new PropertyChangeRoutable(this, name, null, value));
      }

      private void addDevicetoUi(DeviceIdentification device) {
            sendPropertyChange("dfu_add", device);
      }

      /**
       * Stores the consumer and, when it is non-null, requests mouse data mode with power
       * management inhibited, then V2 operating mode FMON with mouse packets, and clears the UI
       * device list. Passing null leaves the manager unlinked and sends nothing.
       */
      @Override
      public void link(PushConsumer consumer) {
            consumer_ = consumer;
            if (null == consumer_) {
                  return;
            }

            DataModeRequestEvent mode = new DataModeRequestEvent();
            mode.setMouse(true);
            mode.setInhibitPwrMgr(true);
            consumer_.push(mode);
            DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
            mce2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
            mce2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FMON);
            mce2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
            mce2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.MOUSE);
            consumer_.push(mce2);
            sendPropertyChange("dfu_clear", "true");
      }

      @Override
      public void unlink() {
            // Leaving while an upgrade is running sends an FRS manager command and warns the user
            // that the device may need a reset.
            if (null != current_) {
                  sendEvent(new FrsManagerCommandEvent());
                  sendError("User error: USER_CHANGED_PANELS\n"
                          + "Your device may not function properly until it has been reset.\n"
                          + "(power cycling your device will reset it)");
            }
            // clear all exist devices and reset for next link.
            sendPropertyChange("dfu_clear", "true");
            current_ = null;
            // Reverts to the default data mode and V2 operating mode FM with mouse packets before
            // dropping the consumer, because sends are skipped once consumer_ is null.
            if (null != consumer_) {
                  consumer_.push(DataModeRequestEvent.DEFAULT);
                  DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
                  mce2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
                  mce2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FM);
                  mce2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
                  mce2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.MOUSE);
                  consumer_.push(mce2);
                  consumer_ = null;
            }
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
            // "upgrade" carries the DfuRequest collection to run, cast unchecked; "filter" carries
            // the filter string that getDevices uses.
            if ("upgrade".equals(evt.getPropertyName())) {
                  initializeUpgrade((Collection<DfuRequest>) evt.getNewValue());
            } else if ("filter".equals(evt.getPropertyName())) {
                  filter_ = new DeviceFilter((String) evt.getNewValue());
            }
      }

      @Override
      public Collection<Device> getDevices() {
            // Copies the discovered devices that match filter_ into a new list for the upgraders.
            Collection<Device> collection = new ArrayList<Device>();
            for (Device dev : Discovery.getInstance().getDevices(filter_)) {
                  collection.add(dev);
            }
            return collection;
      }

      /**
       * Starts a run by resetting the counter and taking the collection itself as the queue, which
       * is emptied as requests start, then starts the first request immediately.
       */
      private void initializeUpgrade(Collection<DfuRequest> upgrades) {
            deviceCounter_ = 0;
            upgrades_ = upgrades;
            updateNext();
      }

      private void updateNext() {
            // A missing or empty queue ends the run exactly like an abort: not busy, list cleared.
            if (null == upgrades_ || upgrades_.isEmpty()) {
                  current_ = null;
                  upgrades_ = null;
                  sendPropertyChange("busy", "false");
                  sendPropertyChange("dfu_clear", "true");
                  return;
            }

            // Takes the first element in the collection's iteration order; in a sorted collection
            // that is the lowest by DfuRequest.compareTo.
            Iterator<DfuRequest> iterator = upgrades_.iterator();
            DfuRequest upgrade = iterator.next();
            iterator.remove();
            String propertyValue;

            HCommTarget target = null;
            // USB picks the bootloader or application upgrader, and the application path announces
            // the device as LOOP or DONGLE. IM targets the handheld for a loop device and
            // otherwise the dongle. EFLASH uses the XM application upgrader.
            switch (upgrade.getType()) {
                  case USB:
                        if (upgrade.isBootloaderUpgrade()) {
                              log_.info("Bootloader upgrade: " + upgrade.getName());
                              current_ = new DfuUsbBootloader(this, upgrade);
                        } else {
                              if (upgrade.getDeviceIdentification().isLoop()) {
                                    log_.info("FSP USB upgrade: " + upgrade.getName());
                                    propertyValue = DEVICE_CLASS.LOOP.name();
                              } else {
                                    log_.info("Dongle USB upgrade: " + upgrade.getName());
                                    propertyValue = DEVICE_CLASS.DONGLE.name();
                              }
                              sendEvent(new PropertyChangeRoutable(this, "device", null, propertyValue, "USB Code Download"));
                              current_ = new DfuUsbApplication(this, upgrade);
                        }
                        break;
                  case IM:
                        if (upgrade.getDeviceIdentification().isLoop()) {
                              log_.info("FSP IM upgrade: " + upgrade.getName());
                              target = HCommTarget.Handheld;
                        } else {
                              log_.info("Dongle IM upgrade: " + upgrade.getName());
                              target = HCommTarget.Dongle;
                        }
                        if (upgrade.isBootloaderUpgrade()) {
                              current_ = new DfuImBootloader(this, upgrade, target);
                        } else {
                              current_ = new DfuImApplication(this, upgrade, target);
                        }
                        break;
                  case EFLASH:
                        log_.info("XM upgrade: " + upgrade.getName());
                        current_ = new DfuXmApplication(this, upgrade);
                        break;
            }
            deviceCounter_++;
            // The total is the remaining count plus the started count. After the second of three
            // requests is taken, 1 remains and the counter is 2, giving "Upgrade # 2 of 3: ".
            sendPropertyChange("Stage", "Upgrade # " + deviceCounter_ + " of " + (upgrades_.size() + deviceCounter_) + ": ");
      }

      @Override
      public EventType[] getEventsSupplied() {
            return EVENTS_SUPPLIED;
      }

      @Override
      public void sendError(String message) {
            Event event = new PropertyChangeRoutable(this, "Error", null, message);
            sendEvent(event);
      }

      @Override
      public void sendEvent(Event event) {
            if (null != consumer_) {
                  consumer_.push(event);
            }
      }

      @Override
      public void sendProgress(double percentage) {
            // The percentage is truncated to int, so 99.9 is reported as 99.
            Event event = new PropertyChangeRoutable(this, "Progress", null, (int) percentage);
            sendEvent(event);
      }

      @Override
      public void sendStatus(String status) {
            Event event = new PropertyChangeRoutable(this, "Status", null, status);
            sendEvent(event);
      }

      public static String getAppDfuDirectory() {
            // Application data directory named "Device Firmware Upgrade", where firmware files are
            // kept.
            return JarFileExtractor.getAppDataDir("Device Firmware Upgrade");
      }
}
