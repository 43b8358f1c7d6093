/*
 * Relays adapter settings between property changes and the event channel. Property changes with
 * "true" or "false" string values set boolean fields. The "Update Data Mode" and "Update Adapter
 * Controls" names with "true" then send a DataModeRequestEvent or a FactCalStatusRequestEvent
 * built from those fields. A data mode response pushed in overwrites the data mode fields and
 * publishes each one back as a PropertyChangeRoutable. Every outgoing event goes through the
 * consumer set by link, and events are dropped while none is linked.
 */
package com.cydezo.device;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericIn.DataModeResponseEvent;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.genericOut.FactCalStatusRequestEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class FsrkAdapterManager implements PushConsumer, PropertyChangeListener
{
   /**
    * push handles only this event type.
    */
   private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.GENERIC_IN_DATA_MODE_RESPONSE };
   
   /**
    * This is the downstream consumer given to link. It is null before link and after unlink.
    */
   private PushConsumer eventChannel_;
   private boolean power_;
   private boolean reset_;
   private boolean presence_;
   private boolean pointer_;
   private boolean bodyFrame_;
   private boolean userFrame_;
   private boolean inhibitPowerMgr_;
   private boolean disableFreespace_;
   private boolean aggregate_;
   private boolean status_;
   private boolean sda_;
   
   public FsrkAdapterManager()
   {
      power_ = false;
      reset_ = false;
      presence_ = false;
      // X-Y pointer motion starts on, and every other flag starts off.
      pointer_ = true;
      bodyFrame_ = false;
      userFrame_ = false;
      inhibitPowerMgr_ = false;
      disableFreespace_ = false;
      aggregate_ = false;
      status_ = false;
      sda_ = false;
   }
   
   /* (non-Javadoc)
    * @see com.cydezo.cyclone.eventchannel.PushConsumer#getEventsDesired()
    */
   public Event.EventType[] getEventsDesired()
   {
      return EVENTS_DESIRED;
   }
   
   /* (non-Javadoc)
    * @see com.cydezo.cyclone.eventchannel.PushConsumer#push(com.cydezo.cyclone.eventchannel.Event)
    */
   public void push(Event event)
   {
      // Events of any other type fall through to the default case and are ignored.
      switch (event.getType()) {
      case GENERIC_IN_DATA_MODE_RESPONSE:
         handleDataModeResponse((DataModeResponseEvent)event);
         break;
      default:    
         break;
      }
   }

   /* (non-Javadoc)
    * @see com.cydezo.cyclone.eventchannel.PushConsumer#link(com.cydezo.cyclone.eventchannel.PushConsumer)
    */
   public void link(PushConsumer consumer)
   {
      eventChannel_ = consumer;
   }

   /* (non-Javadoc)
    * @see com.cydezo.cyclone.eventchannel.PushConsumer#unlink()
    */
   public void unlink()
   {
      eventChannel_ = null;
   }
   
   public void propertyChange(PropertyChangeEvent evt)
   {
      // New values must be Strings, or the cast throws ClassCastException. parseBoolean yields
      // true only for "true" ignoring case, and false for anything else, including null.
      if(evt.getPropertyName().equals("Power"))
      {
         power_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("Reset"))
      {
         reset_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("Presence"))
      {
         presence_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("Update Adapter Controls"))
      {
         // This match is exact and case-sensitive, unlike parseBoolean. A "false" value sends
         // nothing, and a null value throws NullPointerException.
         if(evt.getNewValue().equals("true"))
         {
            sendFtdStatusUpdateMsg();
         }
      }
      else if(evt.getPropertyName().equals("X-Y Pointer Motion"))
      {    
         pointer_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("Body Frame Motion"))
      {
         bodyFrame_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("User Frame Motion"))
      {
         userFrame_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("Inhibit Power Mgr"))
      {
         inhibitPowerMgr_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("Disable Freespace"))
      {    
         disableFreespace_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("Status Request"))
      {       
         status_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("SDA"))
      {       
         sda_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("Aggregate"))
      {
         aggregate_ = Boolean.parseBoolean((String)evt.getNewValue());
      }
      else if(evt.getPropertyName().equals("Update Data Mode"))
      {
         if(evt.getNewValue().equals("true"))
         {
            sendFsrkDataModeRequestMsg();
         }
      }
   }
   
   private void sendFsrkDataModeRequestMsg()
   {
      // The request carries only the eight data mode flags. The power, reset and presence fields
      // go into the status message instead.
      DataModeRequestEvent req = new DataModeRequestEvent();
      req.setMouse(pointer_);
      req.setBodyFrame(bodyFrame_);
      req.setUserFrame(userFrame_);
      req.setInhibitPwrMgr(inhibitPowerMgr_);
      req.setFsDisable(disableFreespace_);
      req.setSda(sda_);
      req.setAggregate(aggregate_);
      req.setStatus(status_);
      
      sendEvent(req);
   }
   
   private void sendFtdStatusUpdateMsg()
   {
      FactCalStatusRequestEvent msg = new FactCalStatusRequestEvent();
      msg.setPower(power_);
      msg.setReset(reset_);
      msg.setPresence(presence_);
      // Operation is set true on every status message, regardless of any property.
      msg.setOperation(true);
      sendEvent(msg);
   }
   
   /**
    * Storing each reported flag means a later request reuses the device's current state for any
    * value not changed since. Each value is also published under the same name that propertyChange
    * reads.
    */
   private void handleDataModeResponse(DataModeResponseEvent event)
   {
      pointer_ = event.getMouse();
      sendPropertyChange("X-Y Pointer Motion", Boolean.toString(pointer_));
      
      bodyFrame_ = event.getBodyFrame();
      sendPropertyChange("Body Frame Motion", Boolean.toString(bodyFrame_));
      
      userFrame_ = event.getUserFrame();
      sendPropertyChange("User Frame Motion", Boolean.toString(userFrame_));

      inhibitPowerMgr_ = event.getInhibitPwrMgr();
      sendPropertyChange("Inhibit Power Mgr", Boolean.toString(inhibitPowerMgr_));
      
      disableFreespace_ = event.getFsDisable();
      sendPropertyChange("Disable Freespace", Boolean.toString(disableFreespace_));
      
      sda_ = event.getSda();
      sendPropertyChange("SDA", Boolean.toString(sda_));
      
      aggregate_ = event.getAggregate();
      sendPropertyChange("Aggregate", Boolean.toString(aggregate_));
      
      status_ = event.getStatus();
      sendPropertyChange("Status Request", Boolean.toString(status_));
      // A "false" value for this name sends no request when it reaches propertyChange.
      sendPropertyChange("Update Data Mode", "false");
   }
   
   private void sendPropertyChange(String name, String value)
   {
      // The old value is always null, and the new value is the string form of the flag.
      sendEvent(new PropertyChangeRoutable(this, name, null, value));
   }
   
   private void sendEvent(Event event) 
   {
      // With no linked consumer or a null event, the event is silently discarded.
      if (eventChannel_ == null || event == null) 
         return;

      eventChannel_.push(event);
   }
  
}
