/*
 * Connects the event channel to a VirtualObject renderer. Position reports are wrapped in
 * Runnables and handed to vo_.add rather than applied directly. Control-panel property changes
 * open or close the GUI, pick a display mode and pick a model. Runnables given to this object's
 * own add are held in queue_ and run at the end of every push, so they execute on whichever thread
 * delivers events. link requests the user-frame data mode with mouse data and publishes the
 * resolution choices; unlink restores the default data mode and queues a GUI close.
 */
package com.cydezo.motionStudio.virtualObject;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.hidRoot.MotionEngineOutputEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;

import java.beans.PropertyChangeEvent;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

import org.lwjgl.opengl.DisplayMode;

public class VirtualObjectProcessor implements PushProcessor, VirtualObjectParent {

  private static Logger log_ = Logger.getLogger(VirtualObjectProcessor.class.getName());
  private static final String DISPLAY_RESOLUTION_MODE = "Resolution";

  private final static EventType[] EVENTS_DESIRED = {
    EventType.SYSTEM_TICK,
    EventType.MOTIONENGINE_OUTPUT,
    EventType.USER_FRAME_POSITION_REPORT
  };

  private final static EventType[] EVENTS_SUPPLIED = {
    EventType.GENERIC_OUT_DATA_MODE_REQUEST
  };

  /**
   * Filled once in the constructor; when null, link publishes no resolution list and no Resolution
   * choice can match.
   */
  private DisplayMode[] dm_;          //all modes supported in this array
  /**
   * The chosen display mode; null until link picks dm_[0] or a Resolution change matches, and
   * passed as-is to openGui.
   */
  private DisplayMode dmm_;
  private String selectedModel_;
  private String[] modelStrings_;

  private VirtualObject vo_;
  private PushConsumer consumer_ = null;
  /**
   * Capacity 100; add drops any Runnable offered while it is full.
   */
  private final BlockingQueue<Runnable> queue_;

  public VirtualObjectProcessor() {
    vo_ = new VirtualObject(this);
    vo_.initializeDm();
    dm_ = vo_.getDisplayModes();
    // A null array is only logged; later code checks dm_ before indexing it.
    if(dm_ == null) {
      log_.info("Could not populate combo box.");
    }
    dmm_ = null;
    queue_ = new ArrayBlockingQueue<Runnable>(100);
  }

  @Override
  public EventType[] getEventsDesired() {
    return EVENTS_DESIRED;
  }

  @Override
  public void push(Event event) {
    Runnable r;
    switch (event.getType()) {
      case USER_FRAME_POSITION_REPORT:
        // Declared final so the anonymous Runnable can capture it; the position is applied when
        // vo_ runs the Runnable.
        final UserFramePositionReportEvent msg = (UserFramePositionReportEvent) event;
        r = new Runnable() {
          @Override
          public void run() {
            vo_.setPosition(msg);
          }
        };
        vo_.add(r);
        break;
      case MOTIONENGINE_OUTPUT:
        final MotionEngineOutputEvent meMsg = (MotionEngineOutputEvent) event;
        Runnable meRun = new Runnable() {
          @Override
          public void run() {
            vo_.setPosition(meMsg);
          }
        };
        vo_.add(meRun);
        break;
    }

    // Runs after the switch for every event, including SYSTEM_TICK, which has no case of its own,
    // so ticks keep queue_ draining even when no position data arrives.
    while((r = queue_.poll()) != null) {
      r.run();
    }
  }

  @Override
  public void link(PushConsumer consumer) {
    consumer_ = consumer;
    if(consumer_ != null) {
      DataModeRequestEvent mode = new DataModeRequestEvent();
      mode.setUserFrame(true);
      mode.setInhibitPwrMgr(true);
      mode.setMouse(true);
      consumer_.push(mode);
    }
    if (dm_ == null) {
      // No display modes were found, so there is no resolution to publish.
      return;
    }
    // Keeps a mode chosen before an earlier unlink; only the first link, or one after an unmatched
    // Resolution, falls back to dm_[0].
    if (dmm_ == null) {
      // The first mode is the default.
      dmm_ = dm_[0];
    }
    String comboSelect = ControlPanelComboBox.generatePropertyString(dmm_, dm_);
    sendPropertyChange(DISPLAY_RESOLUTION_MODE, comboSelect);
  }

  @Override
  public void unlink() {
    if(consumer_ != null) {
      // consumer_ is cleared right after, so later sendEvent calls send nothing until the next
      // link.
      consumer_.push(DataModeRequestEvent.DEFAULT);
      consumer_ = null;
    }
    // Queued even when no consumer was linked.
    Runnable r = new Runnable() {
      @Override
      public void run() {
        vo_.closeGui();
      }
    };
    vo_.add(r);
  }

  /**
   * Receives panel changes and notifies the Virtual Object of these changes.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if(evt.getPropertyName().equals("Open")) {
      if(Boolean.parseBoolean((String) evt.getNewValue())) {
        // changeModel is queued instead of called directly, and selectedModel_ is read when the
        // Runnable runs, not when it is queued.
        vo_.openGui(dmm_, null);
        Runnable r = new Runnable() {
          @Override
          public void run() {
            vo_.changeModel(selectedModel_);
          }
        };
        vo_.add(r);
      }
    } else if(evt.getPropertyName().equals("Close")) {
      if(Boolean.parseBoolean((String) evt.getNewValue())) {
        closeWindow();
      }
    } else if(evt.getPropertyName().equals(DISPLAY_RESOLUTION_MODE)) {
      String s = ControlPanelComboBox.parsePropertyValue((String) evt.getNewValue());
      // Cleared first so an unmatched string leaves no selection, e.g. a value matching no mode's
      // toString leaves dmm_ null.
      dmm_ = null;
      for(int i = 0; dm_ != null && i < dm_.length; i++) {
        if(dm_[i] != null) {
          if(dm_[i].toString().equals(s)) {
            dmm_ = dm_[i];
            break;
          }
        }
      }
    } else if(evt.getPropertyName().equals("Model")) {
      String propertyValue = (String) evt.getNewValue();
      // Splits on '|' or ','; e.g. "Phone|Phone,Cube" gives ["Phone","Phone","Cube"], so element 0
      // is the current choice and the options follow from index 1. A single value like "Cube" sets
      // only selectedModel_ and keeps the earlier list.
      String[] devList = propertyValue.split("[\\|,]");
      if(devList.length > 1) {
        modelStrings_ = devList;
        selectedModel_ = modelStrings_[0];
      } else {
        selectedModel_ = propertyValue;
      }
      Runnable r = new Runnable() {
        @Override
        public void run() {
          vo_.changeModel(selectedModel_);
        }
      };
      vo_.add(r);
    }
  }

  @Override
  public EventType[] getEventsSupplied() {
    return EVENTS_SUPPLIED;
  }

  private void sendPropertyChange(String name, String value) {
    sendEvent(new PropertyChangeRoutable(this, name, null, value));
  }

  private void sendEvent(Event event) {
    if(consumer_ != null) {
      consumer_.push(event);
    }
  }

  @Override
  public void add(Runnable r) {
    try {
      queue_.add(r);
    } catch(IllegalStateException e) {
      //queue is full, the runnable is dropped
    }
  }

  @Override
  public void resetAlignment() {
    //not used but here to satisfy interface
  }

  @Override
  public void setFullScreen(boolean fullscreen) {
    //not used but here to satisfy interface
  }

  @Override
  public void updateDisplay() {
    //not used but here to satisfy interface
  }

  /**
   * Closes the virtual Object GUI.
   */
  @Override
  public void closeWindow() {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        vo_.closeGui();
      }
    };
    vo_.add(r);
  }

  /**
   * Switches to the next model in the model list, wrapping back to
   * the first option after the selected entry, by sending a Model
   * property change.
   */
  @Override
  public void pickNextModel() {
    if(modelStrings_ != null) {
      // Starts at 1 because element 0 repeats the current choice. With ["Phone","Phone","Cube"],
      // selected "Phone" at i=1 sends "Cube"; selected "Cube" at the last index wraps to index 1,
      // "Phone". The model itself changes only when a Model property change reaches
      // propertyChange.
      for(int i = 1; i < modelStrings_.length; i++) {
        if(modelStrings_[i].equals(selectedModel_)) {
          int newIdx = i == modelStrings_.length - 1 ? 1 : (i + 1);
          sendPropertyChange("Model", modelStrings_[newIdx]);
        }
      }
    }
  }

  /**
   * Receives frame rate updates.
   * @param persec frames per second
   */
  @Override
  public void frameRateUpdate(long persec) {
    //not used but here to satisfy interface
  }

}
