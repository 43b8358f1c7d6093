/*
 * Drives the adapter upgrade as a small internal state machine: handleEvent dispatches on status_,
 * and each handler moves status_ on, from collecting dongle identifications, to picking one
 * adapter, waiting for its bootloader, programming it and waiting for it to reappear. curDevice_
 * is the single adapter being upgraded and is shared by the handlers and by checkAbort; devices_
 * maps serial numbers to adapters, and those needing a firmware upgrade are the candidates.
 * SystemTickEvents drive the polling requests sent downstream, and upstream replies from bridges
 * other than the two configured ones are ignored.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.BridgeEventDownstream;
import com.cydezo.cyclone.events.BridgeEventUpstream;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.KeyEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.dodonpa.bootloader.usb.UsbBootloaderRequestEvent;
import com.cydezo.dodonpa.bootloader.usb.UsbBootloaderResponseEvent;
import com.cydezo.dodonpa.dfu.DfuRequest;
import com.cydezo.dodonpa.dfu.UpdateQuery;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.fsp.hid.genericOut.ResetToBootloaderEvent;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.FsmBaseState;
import com.cydezo.megamouth.core.MegamouthLockEvent;
import com.cydezo.megamouth.core.status.ActionCode;

import java.util.logging.Level;

/**
 * This state handles firmware upgrades of the dongle adapters.
 * Megamouth is locked on entering this state and unlocked on exit.
 * First, we wait for the adapters to identify themselves. Each adapter that needs an upgrade is
 * reset into its bootloader mode, one at a time, and is then sent a program request. After programming,
 * the bootloader launches the application and we wait for the adapter to reappear.
 * When no adapter needs an upgrade anymore, the state exits.
 */
public class UpgradeFirmwareState extends FsmBaseState {
  /**
   * Phase of the upgrade loop; each value has one handler in handleEvent.
   */
  private enum Status {
    WAITING_FOR_APPLICATION_DEVICE,
    APPLICATION_DETECTED,
    WAITING_FOR_BOOTLOADER_DEVICE,
    UPGRADE_BEGAN,
    UPGRADE_END,
  }

  /**
   * bridgeId_ carries application-mode traffic (identification, product id, reset target),
   * bootloaderBridgeId_ the bootloader requests.
   */
  private final int bridgeId_;
  private final int bootloaderBridgeId_;

  private DeviceUnderTestCollection devices_;
  private DeviceUnderTest curDevice_;
  /**
   * Accepted adapter count range, checked once the identification timeout expires.
   */
  private int minAdapterCount_;
  private int maxAdapterCount_;
  /**
   * Space can abort the current upgrade only after timeoutAbortable_ has expired once;
   * timeoutHandle_ bounds the identification phase.
   */
  private boolean isAbortable_;
  private TimeoutHandler timeoutAbortable_ = null;
  private TimeoutHandler timeoutHandle_ = null;
  private Status status_;

  public UpgradeFirmwareState(int bridgeId, int bootloaderBridgeId) {
    bridgeId_ = bridgeId;
    bootloaderBridgeId_ = bootloaderBridgeId;
  }

  @Override
  public FsmTransition onEnter(FsmContextInterface context) {
    setContext(context);
    isAbortable_ = false;
    // The lock is sent before the skip checks, so even an immediate Normal return leaves Megamouth
    // locked until onExit unlocks it.
    getContext().sendEvent(new MegamouthLockEvent(MegamouthLockEvent.Subtype.LOCK));
    status_ = Status.WAITING_FOR_APPLICATION_DEVICE;
    getContext().log(Level.INFO, "cts.upgradeFta.prompt", "cts.prompt");

    // Skip the upgrade when no dongle is used or upgrading is disabled

    boolean useDongle = getContext().getProperties().getPropertyBoolean("cts.useDongle", true);
    if (!useDongle)
      return FsmTransition.Normal;

    boolean doUpgrade = getContext().getProperties().getPropertyBoolean("cts.upgradeFta.enable", false);
    if (!doUpgrade)
      return FsmTransition.Normal;

    devices_ = new DeviceUnderTestCollection();
    curDevice_ = null;
    // cts.dut.maxCount, cts.dut.minCount and the timeout property must hold integers, since
    // Integer.valueOf throws NumberFormatException for a missing or non-numeric value; the two
    // counts only serve as defaults for the adapter limits.
    int maxDeviceCount = Integer.valueOf(getContext().getProperties().getProperty("cts.dut.maxCount"));
    maxAdapterCount_ = getContext().getProperties().getPropertyInteger("cts.adapter.maxCount", maxDeviceCount);
    int minDeviceCount = Integer.valueOf(getContext().getProperties().getProperty("cts.dut.minCount"));
    minAdapterCount_ = getContext().getProperties().getPropertyInteger("cts.adapter.minCount", minDeviceCount);
    timeoutHandle_ = new TimeoutHandler(Integer.valueOf(getContext().getProperties().getProperty("common.upgradeFirmware.timeoutHandle")));
    timeoutAbortable_ = new TimeoutHandler(getContext().getProperties().getPropertyInteger("cts.upgradeFta.timeoutAbortable", 120000));
    // The abort timer counts from entry; 120000 is used when cts.upgradeFta.timeoutAbortable is
    // unset.
    timeoutAbortable_.restart();

    return null;
  }

  @Override
  public void onExit() {
    // devices_ is not created when onEnter returns early, so it may be null here.
    if (devices_ != null)
      devices_.clear();
    getContext().sendEvent(new MegamouthLockEvent(MegamouthLockEvent.Subtype.UNLOCK));
  }

  @Override
  public FsmTransition handleEvent(Event event) {
    // The abort timer is checked on every event before dispatch; once it expires, abortability
    // stays set for the rest of this entry and later key events go to checkAbort.
    if (!isAbortable_ && timeoutAbortable_.isExpired(event)) {
      isAbortable_ = true;
      getContext().log(Level.WARNING, "cts.upgradeFta.isAbortable", null);
    } else if (isAbortable_ && event.getType() == Event.EventType.KEY_EVENT) {
      checkAbort(((KeyEvent)event).getEvent());
    }


    if (status_ == Status.WAITING_FOR_APPLICATION_DEVICE)
      return handleApplicationDeviceWait(event);
    else if (status_ == Status.APPLICATION_DETECTED)
      return handleApplicationDetected(event);
    else if (status_ == Status.WAITING_FOR_BOOTLOADER_DEVICE)
      return handleBootloaderDeviceWait(event);
    else if (status_ == Status.UPGRADE_BEGAN)
      return handleUpgradeBegan(event);
    else if (status_ == Status.UPGRADE_END)
      return handleUpgradeEnd(event);

    return FsmTransition.Halt;
  }

  /**
   * Only a Space key press counts. Aborting drops the UPGRADE_FIRMWARE action from the current
   * adapter and returns to APPLICATION_DETECTED, so the next event selects another candidate.
   */
  private void checkAbort(java.awt.event.KeyEvent keyEvent) {
    if (keyEvent.getID() == java.awt.event.KeyEvent.KEY_PRESSED && keyEvent.getKeyCode() == java.awt.event.KeyEvent.VK_SPACE) {
      // nothing to abort when no device is being upgraded
      if (curDevice_ == null)
        return;
      curDevice_.removeAction(ActionCode.UPGRADE_FIRMWARE);
      curDevice_ = null;
      status_ = Status.APPLICATION_DETECTED;
      getContext().log(Level.INFO, "cts.upgradeFta.userAbort", null);
    }
  }

  /**
   * Devices are keyed by serial number, so an adapter reappearing after its upgrade maps to the
   * same object; a new entry gets its LED initialised and bridgeId_ as its bridge.
   */
  private DeviceUnderTest getDevice(String devName, String devId) {
    // lookup the device
    DeviceUnderTest dev = devices_.get(devId);
    // add it
    if (dev == null){
      dev = new FspDeviceUnderTest(devName, getContext(), DeviceIdentification.DEVICE_CLASS.DONGLE, Level.OFF);
      dev.initLED();
      dev.setBridgeId(bridgeId_);
      devices_.put(devId, dev);
      dev.log(Level.INFO, "cts.loadDevice.downstream", devName);
    }
    return dev;
  }

  private FsmTransition handleApplicationDeviceWait(Event event) {
    // For each dongle identifying itself upstream,
    // add the device to the device list
    if (event instanceof BridgeEventUpstream) {
      BridgeEventUpstream beu = (BridgeEventUpstream)event;
      if (fromAnotherAdapter(beu.getBridgeId()))
        return null;

      if (beu.getEvent() instanceof HidDeviceIdentificationEvent) {
        DeviceIdentification id = ((HidDeviceIdentificationEvent)beu.getEvent()).getDeviceId();
        if (id.getDeviceClass() != DeviceIdentification.DEVICE_CLASS.DONGLE)
          return null;

        // A repeated identification from the same serial reuses the entry and refreshes its id;
        // the action is added only when isFirmwareAvailable and isUpgrade both hold.
        DeviceUnderTest dev = getDevice(beu.getSource(), id.getDeviceSerialNumber());

        dev.setDutId(id);
        DfuRequest update = UpdateQuery.getFactoryCalDfuRequest(id);
        if (update.isFirmwareAvailable() && update.isUpgrade())
          dev.addAction(ActionCode.UPGRADE_FIRMWARE);
      }
    } else if (event instanceof SystemTickEvent) {
      // Until the timeout expires, each tick repeats the requests in the else branch. After it,
      // the count must lie within [minAdapterCount_, maxAdapterCount_]: with min 2 and max 4,
      // finding 1 or 5 adapters halts with a warning, while 3 moves on to selection.
      if (timeoutHandle_.isExpired((SystemTickEvent) event)){
        if (devices_.size() < minAdapterCount_) {
        getContext().log(Level.WARNING, "cts.loadDevice.minDevices", new Object[] {Integer.toString(devices_.size()),Integer.toString(minAdapterCount_)});
        return FsmTransition.Halt;
        } else if (devices_.size() > maxAdapterCount_) {
          getContext().log(Level.WARNING, "cts.loadDevice.maxDevices", new Object[] {Integer.toString(devices_.size()),Integer.toString(maxAdapterCount_)});

          return FsmTransition.Halt;
        }
        getContext().log(Level.INFO, "cts.loadDevice.foundAdapters", new Object[] {Integer.toString(devices_.size()),Integer.toString(minAdapterCount_),Integer.toString(maxAdapterCount_)});
        if (devices_.size() < minAdapterCount_ || devices_.size() > maxAdapterCount_)
          return FsmTransition.Halt;
        status_ = Status.APPLICATION_DETECTED;
      } else {
        // Send an empty downstream event, then request the product id
        getContext().sendEvent(new BridgeEventDownstream(null, null, bridgeId_));
        ProductIdRequestEvent pid = new ProductIdRequestEvent();
        getContext().sendEvent(new BridgeEventDownstream(pid, null, bridgeId_));
      }
    }

    return null;
  }

  /**
   * Runs on whatever event arrives next: it picks the first adapter in devices_ iteration order
   * that needsFirmwareUpgrade, resets it into its bootloader and returns null; with no candidate
   * left it returns Normal, ending the state. Halt is returned if a device is still selected.
   */
  private FsmTransition handleApplicationDetected(Event event) {
    if (curDevice_ == null) {
      // Select the first device needing an upgrade as the current device and reset it into its bootloader
      for (DeviceUnderTest device: devices_.values())
        if (device.needsFirmwareUpgrade()) {
          curDevice_ = device;
          device.sendEvent(new ResetToBootloaderEvent());
          status_ = Status.WAITING_FOR_BOOTLOADER_DEVICE;
          getContext().log(Level.INFO, "cts.upgradeFta.bootloader.wait", null);
          return null;
        }
      return FsmTransition.Normal;
    }
    return FsmTransition.Halt;
  }

  private FsmTransition handleBootloaderDeviceWait(Event event) {
    if (event instanceof BridgeEventUpstream) {
      BridgeEventUpstream beu = (BridgeEventUpstream)event;
      if (fromAnotherAdapter(beu.getBridgeId()))
        return null;

      if (beu.getEvent() instanceof UsbBootloaderResponseEvent) {
        UsbBootloaderResponseEvent response = (UsbBootloaderResponseEvent)beu.getEvent();
        if (response.getResponse() == UsbBootloaderResponseEvent.Response.BOOTLOADER_READY) {
          // The DFU request is looked up again from the id stored at identification; without a URL
          // the whole state ends with Error.
          DfuRequest update = UpdateQuery.getFactoryCalDfuRequest(curDevice_.getDutId());
          String fileUrl = update.getUrl();
          if (fileUrl == null) {
            getContext().log(Level.SEVERE, "cts.firmware.not.found", null);
            return FsmTransition.Error;
          }
          // PROGRAM goes to bootloaderBridgeId_, not to the device's own bridge.
          getContext().sendEvent(new BridgeEventDownstream(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.PROGRAM, fileUrl), null, bootloaderBridgeId_));
          status_ = Status.UPGRADE_BEGAN;
          getContext().log(Level.INFO, "cts.upgradeFta.device.ready", null);
        }
      }
    } else if (event instanceof SystemTickEvent) {
      // Until BOOTLOADER_READY arrives, each tick asks the bootloader bridge whether it is ready;
      // this phase has no timeout of its own, only the user abort.
      if (status_ == Status.WAITING_FOR_BOOTLOADER_DEVICE)
        getContext().sendEvent(new BridgeEventDownstream(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.IS_BOOTLOADER_READY), null, bootloaderBridgeId_));
    }

    return null;
  }

  /**
   * Waits only for COMPLETED_PROGRAM; other bootloader responses are ignored. After completion,
   * LAUNCH is sent and the state waits in UPGRADE_END.
   */
  private FsmTransition handleUpgradeBegan(Event event) {
    if (event instanceof BridgeEventUpstream) {
      BridgeEventUpstream beu = (BridgeEventUpstream)event;
      if (fromAnotherAdapter(beu.getBridgeId()))
        return null;

      if (beu.getEvent() instanceof UsbBootloaderResponseEvent) {
        UsbBootloaderResponseEvent response = (UsbBootloaderResponseEvent)beu.getEvent();
        if (response.getResponse() == UsbBootloaderResponseEvent.Response.COMPLETED_PROGRAM) {
          getContext().log(Level.INFO, "cts.upgradeFta.end", null);
          status_ = Status.UPGRADE_END;
          getContext().log(Level.INFO, "cts.upgradeFta.adapter.reload", null);
          getContext().sendEvent(new BridgeEventDownstream(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.LAUNCH), null, bootloaderBridgeId_));
        }
      }
    }

    return null;
  }

  /**
   * Each tick requests the product id on bridgeId_ until the upgraded adapter identifies again.
   * The match is by object identity through the serial-keyed map; an unknown serial is added to
   * devices_ by getDevice but leaves the wait unchanged.
   */
  private FsmTransition handleUpgradeEnd(Event event) {
    if (event instanceof BridgeEventUpstream) {
      BridgeEventUpstream beu = (BridgeEventUpstream)event;
      if (fromAnotherAdapter(beu.getBridgeId()))
        return null;

      if (beu.getEvent() instanceof HidDeviceIdentificationEvent) {
        DeviceIdentification id = ((HidDeviceIdentificationEvent)beu.getEvent()).getDeviceId();
        if (id.getDeviceClass() != DeviceIdentification.DEVICE_CLASS.DONGLE)
          return null;

        // lookup the device
        DeviceUnderTest dev = getDevice(beu.getSource(), id.getDeviceSerialNumber());

        if (dev == curDevice_) {
          curDevice_.removeAction(ActionCode.UPGRADE_FIRMWARE);
          curDevice_ = null;
          status_ = Status.APPLICATION_DETECTED;
        }
      }
    } else if (event instanceof SystemTickEvent) {
      ProductIdRequestEvent pid = new ProductIdRequestEvent();
      getContext().sendEvent(new BridgeEventDownstream(pid, null, bridgeId_));
    }

    return null;
  }

  /**
   * True only when the id matches neither configured bridge: with bridgeId_ 1 and
   * bootloaderBridgeId_ 2, events from 1 or 2 are handled and one from 3 is ignored.
   */
  private boolean fromAnotherAdapter(int bridgeId) {
    return bridgeId_ != bridgeId && bootloaderBridgeId_ != bridgeId;
  }
}
