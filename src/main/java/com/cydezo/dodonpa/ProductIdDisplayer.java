package com.cydezo.dodonpa;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * This class creates a StringBuilder to output all the IDs of all devices connected to the driver.
 * 
 * <P>
 * It will send out a request for IDs every time an "Update" or "Retrieve Watermark" command is received and
 * displays the IDs returned by the driver in HidDeviceIdentificationEvents. When continuous update is enabled,
 * the IDs are requested every second and the list is rebuilt if the set of present devices has changed.
 */
public class ProductIdDisplayer implements PushConsumer, PropertyChangeListener
{
    /**
     * Events this consumer wants to receive.
     */
    private static final Event.EventType[] EVENTS_DESIRED =
    {
        Event.EventType.HID_DEVICE_IDENTIFICATION, Event.EventType.SYSTEM_TICK
    };
    
    /**
     * List of devices reported by the FSP.
     * @see DeviceIdentification
     */
    private ArrayList<DeviceIdentification> devices_ = new ArrayList<DeviceIdentification>();
    
    /**
     * Event channel used to send requests and property changes.
     */
    private PushConsumer eventChannel_;
    
    /**
     * Name of the property displaying the device list.
     */
    private String deviceMetaDataName_;
    
    /**
     * StringBuilder holding all the properties of each DeviceIdentification 
     * @see DeviceIdentification
     */
    private StringBuilder deviceMetaData_ = new StringBuilder();
    
    /**
     * Boolean that displays if user is querying continuously
     */
    private boolean continuousUpdate_ = false;
    
    /**
     * Boolean that displays if devices_ is current with FSP
     */
    private boolean devicesCurrent_ = true;

    /**
     * Boolean that checks if a device has changed
     */
    private boolean deviceStatusChanged_ = false;
    
    /**
     * Flags of devices that are active on the bus in a given enumeration loop
     */
    private boolean[] devicesPresent_;
    
    public ProductIdDisplayer()
    {
        deviceMetaDataName_ = "Active device list";
    }
    
    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsDesired()
     */
    public Event.EventType[] getEventsDesired()
    {
        return EVENTS_DESIRED;
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#push(com.cydezo.cyclone.eventchannel.Event)
     */
    public void push(Event event)
    {
        switch (event.getType())
        {
            case HID_DEVICE_IDENTIFICATION:
                updateProductId((HidDeviceIdentificationEvent)event);
                break;
                
            case SYSTEM_TICK:
                if(((SystemTickEvent)event).isSecondTick() && continuousUpdate_)
                {
                    //Start a new enumeration loop: mark all known devices as not yet seen and request IDs
                    devicesCurrent_ = false;
                    deviceStatusChanged_ = false;
                    // A fresh array sized to the known list starts each one-second loop; entries
                    // stay false until that device answers.
                    devicesPresent_ = new boolean[devices_.size()];
                    for(int ind = 0; ind < devicesPresent_.length;ind++){devicesPresent_[ind] = false;};
                    
                    if(eventChannel_ != null)
                    {
                        eventChannel_.push(new ProductIdRequestEvent());
                    }
                    // The loop start ends tick handling, so the check below runs only on later,
                    // non-second ticks.
                    break;
                }
                else if(continuousUpdate_ && !devicesCurrent_)
                {
                    // A null array means no loop has started yet, so only changes flagged by new
                    // devices can trigger a rebuild.
                    if(devicesPresent_ != null)
                    {
                        for(boolean bool: devicesPresent_)
                        {
                            // Any known device that has not answered marks the set as changed;
                            // this check repeats on every tick until the next second tick.
                            deviceStatusChanged_ = deviceStatusChanged_ || !bool;
                        }
                    }
                    if(deviceStatusChanged_)
                    {
                        devicesCurrent_ = true;
                        // On a change the list is cleared and IDs are requested again; with
                        // devicesCurrent_ now true, the replies are added as new entries.
                        clear();
                        if(eventChannel_ != null)
                        {
                            eventChannel_.push(new ProductIdRequestEvent());
                        }
                    }
                }
                break;
                
            default:
                // don't process the event.
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#link(com.cydezo.cyclone.eventchannel.PushConsumer)
     */
    public void link(PushConsumer consumer)
    {
        eventChannel_ = consumer;
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#unlink()
     */
    public void unlink()
    {
        eventChannel_ = null;
    }

    /**
     * Updates the previously stored ID 
     * @param ev
     * @see HidDeviceIdentificationEvent
     */
    private void updateProductId(HidDeviceIdentificationEvent ev)
    {
        // -- add new or update current time.
            int counter = 0;
			// The position in devices_ is also the index into devicesPresent_, so both must keep
			// the same order.
			for(DeviceIdentification device: devices_)
            {
			    if(device.isEqual(ev.getDeviceId()))
                {
                    //Add to devicesPresent_ if devicesCurrent_ is false
                    if(continuousUpdate_ && !devicesCurrent_)
                    {
                        // devicesPresent_ is sized when the loop starts, and devices_ does not
                        // grow during a loop, so counter stays in range.
                        devicesPresent_[counter] = true;
                    }
                    
                    // -- we have the device already in list
			        return;
                }
                counter++;
            }
                
                //If continuousUpdate_ is true and devicesCurrent_ is false, update the deviceStatusChanged_ boolean, else add it to devices_ list
                if(continuousUpdate_ && !devicesCurrent_)
                {
                    // During a loop an unknown device only flags a change; it is added after the
                    // rebuild request, not here.
                    deviceStatusChanged_ = true;
                    return;
                }
            
            // -- device not in list - add it.
				DeviceIdentification newDevice = ev.getDeviceId();

                // -- add device to list
                devices_.add(newDevice);
                // The index is the device's position in the list, shown as the [i] prefix, for
                // example [0] for the first device.
                int i = devices_.size() - 1;
            
            // -- add device product information to our displayed property.
                deviceMetaData_.append("["+i+"]"+"software.partnumber:"+"\t\t"+String.valueOf(newDevice.getSoftwarePartNumber())+"\n");
                deviceMetaData_.append("["+i+"]"+"software.buildnumber:"+"\t"+String.valueOf(newDevice.getSoftwareBuildNumber())+"\n");
                //Display version number as watermark if the device is in bootloader
                if(newDevice.getDeviceClass() != DeviceIdentification.DEVICE_CLASS.WATERMARK)
                {
                deviceMetaData_.append("["+i+"]"+"software.version:"+"\t\t"+String.valueOf(newDevice.getSoftwareVersion())+"\n");
                }
                else
                {
                deviceMetaData_.append("["+i+"]"+"software.watermark:"+"\t\t"+String.valueOf(newDevice.getWatermark())+"\n");
                }
                deviceMetaData_.append("["+i+"]"+"software.swicn:"+"\t\t"+String.valueOf(newDevice.getSoftwareInterfaceContractNumber())+"\n");
                deviceMetaData_.append("["+i+"]"+"hardware.platformid:"+"\t\t"+String.valueOf(newDevice.getHardwarePlatformId())+"\n");
                deviceMetaData_.append("["+i+"]"+"hardware.revision:"+"\t\t"+String.valueOf(newDevice.getHardwareRevision())+"\n");
                deviceMetaData_.append("["+i+"]"+"device.serialnumber:"+"\t\t"+String.valueOf(newDevice.getDeviceSerialNumber())+"\n");
                // The blank line separates one device's block from the next in the displayed text.
                deviceMetaData_.append("["+i+"]"+"device.class:"+"\t\t"+newDevice.getDeviceClass().toString()+"\n\n");
            
            // --update property
            sendPropertyChange(deviceMetaDataName_, deviceMetaData_.toString());
    }
    
    /**
     * Function called to clear the device id text field and the devices_ list
     */
    private void clear()
    {
        // -- reset product id count
        deviceMetaData_.setLength(0);
        
        // -- clear display on property
        sendPropertyChange(deviceMetaDataName_, " ");
        
        // -- clear actual id array
        devices_ = new ArrayList<DeviceIdentification>();
    }
    
    /**
     * Send a PropertyChangeRoutable over the event channel if it exists
     * 
     * @param name of event
     * @param value value to display
     */
    public void sendPropertyChange(String name, String value)
    {
        if(eventChannel_ != null)
        {
            eventChannel_.push(new PropertyChangeRoutable(this, name, null, value));
        }
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     * 
     * Sends component command of type Product ID Request based on the value of evt
     * @param evt defines which event notification is sent over the event channel 
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if(evt.getPropertyName().equals("Update"))
        {
            // -- clear display and product ids
            clear();
            
            if(eventChannel_ != null)
            {
                // -- push out description of device
                eventChannel_.push(new ProductIdRequestEvent());
            }
        }
        else if(evt.getPropertyName().equals("Clear"))
        {
            clear();
        }
        else if(evt.getPropertyName().equals("Update Continuously"))
        {
            // Only the exact string "true" enables continuous update; any other value disables it.
            if(evt.getNewValue().equals("true"))
            {
                continuousUpdate_ = true;
            }
            else
            {
                continuousUpdate_ = false;
            }

        }
        else if(evt.getPropertyName().equals("Retrieve Watermark"))
        {
            // -- clear display and product ids
            clear();
            
            if(eventChannel_ != null)
            {
                // -- push out description of device
                eventChannel_.push(new ProductIdRequestEvent(1));
            }
        }
    }
}
