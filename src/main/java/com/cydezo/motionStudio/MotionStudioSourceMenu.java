/*
 * Builds the "Source" menu of radio items, one per discovered Freespace device plus "None", and
 * turns each choice into routed events. Discovery events rebuild the list on the Swing thread.
 * Channel selection requests and menu clicks both pass through updateSelectedDevice, which tears
 * down the old source and, unless "None" was chosen, announces and routes the new device. device_
 * keeps the current name across rebuilds so the same item is selected again.
 */
package com.cydezo.motionStudio;

import com.cydezo.cyclone.console.TalonConsole;
import com.cydezo.cyclone.console.TalonConsoleMenu;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.DeviceSelectionEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.jfreespace.Device;
import com.cydezo.jfreespace.DeviceFilter;
import com.cydezo.jfreespace.DeviceFilterInterface;
import com.cydezo.jfreespace.Discovery;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Create and handle events occurring on the "Source" menu.
 * 
 */
public class MotionStudioSourceMenu extends TalonConsoleMenu implements PushProcessor {

    private static final Event.EventType [] EVENTS_SUPPLIED = {Event.EventType.DEVICE_SELECTION, Event.EventType.PROPERTY_CHANGE_ROUTABLE};
    private static final Event.EventType [] EVENTS_DESIRED = {Event.EventType.FREESPACE_DEVICE_DISCOVERY, Event.EventType.DEVICE_SELECTION};
    private static final String FREESPACE_DEVICE = "Freespace Device";
    private static final String FSRK_PLAYBACK = "FsrkPlayback";
    private static final String FSRK_MOTION_CHART = "Motion Chart";
    private static final String NULL_SOURCE = "None";
    
    private static final long serialVersionUID = 2857337537701536307L;
    
    private PushConsumer consumer_ = null;

    private TalonConsole console_ = null;
    private DeviceFilterInterface filter_ = null;
    private String device_ = null;
    private JRadioButtonMenuItem nullSource_ = null;

    private final Logger log_ = Logger.getLogger(MotionStudioSourceMenu.class.getName());

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.console.TalonConsoleMenu#cleanup()
     */
    @Override
    public void cleanup() {
        console_ = null;
        filter_ = null;
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.console.TalonConsoleMenu#initMenu(com.cydezo.cyclone.console.TalonConsole, java.util.Map)
     */
    @Override
    public void initMenu(TalonConsole console, Map<String, String> properties) {
        console_ = console;
        // The "consoleFilter" property decides which discovered devices appear in the menu.
        String deviceFilter = properties.get("consoleFilter");
        filter_ = new DeviceFilter(deviceFilter);

        setMnemonic('s');
        setText("Source");
        console_.setStatusLabel("Source = " + device_);
    }

    private void updateDeviceList() {
        // A hidden menu is left as it is until a later call finds it visible.
        if (!isVisible()) return;
        removeAll();
        Discovery.getInstance().initialize();
        Collection<Device> deviceList = Discovery.getInstance().getDevices(filter_);
        HashSet<String> devices = new HashSet<String>();
        for (Device device : deviceList) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(device.toString());
            add(item);
            devices.add(device.toString());
        }

        // A stored "None" choice is dropped once devices exist, so no item matches and the first
        // device is selected below. With one device present, device_ goes from "None" to null and
        // that device becomes the source.
        if ((device_ != null) && device_.equals(NULL_SOURCE) && (deviceList.size() > 0)) device_ = null;
        nullSource_ = new JRadioButtonMenuItem(NULL_SOURCE);
        add(nullSource_);
        
        boolean hasSelected = false;
        // At this point the menu holds only radio items, the devices followed by "None", so each
        // cast succeeds and each item gets a click listener.
        for (Component component : getMenuComponents()) {
            JMenuItem item = (JMenuItem) component;
            if (item.getText().equals(device_)) {
                hasSelected = true;
                item.setSelected(true);
                log_.info("Device selected: " + device_);
            }
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    sourceAction(evt);
                }
            });
        }
        
        // With no devices, the separator and the disabled note come after "None", so item 0 below
        // is "None".
        if (deviceList.size() == 0) {
            JMenuItem item = new JMenuItem("No Freespace device detected");
            item.setEnabled(false);
            add(new JSeparator());
            add(item);
        }

        // Falls back to item 0, the first device or "None", when the stored name matches nothing.
        // This includes the first build, when device_ is null.
        if (!hasSelected) {
            JRadioButtonMenuItem item = (JRadioButtonMenuItem) this.getItem(0);
            updateSelectedDevice(item.getText());
            item.setSelected(true);
            log_.info("Device selected: " + item.getText());
        }
    }

    private void sourceAction(ActionEvent evt) {
        // The items share no button group, so exclusivity is kept by hand: the clicked item is
        // selected and every other radio item is cleared.
        JRadioButtonMenuItem sourceItem = (JRadioButtonMenuItem) evt.getSource();
        sourceItem.setSelected(true);
        for (Component component : this.getMenuComponents()) {
            if (component instanceof JRadioButtonMenuItem) {
                JRadioButtonMenuItem item = (JRadioButtonMenuItem) component;
                if (item != sourceItem) {
                    item.setSelected(false);
                }
            }
        }
        updateSelectedDevice(sourceItem.getText());
    }

    private void updateSelectedDevice(String device) {
        // The name is stored even when unlinked or null, so a later link or rebuild can select it
        // again; events are sent only when there is both a consumer and a name.
        device_ = device;
        if ((consumer_ == null) || (device_ == null)) return;
        
        // Tears down the previous source first. It clears the downstream device, sends "Play" =
        // "false" addressed to FSRK_PLAYBACK (the playback processor interrupts its thread on any
        // value other than "true"), and clears the chart.
        consumer_.push(new PropertyChangeRoutable(this, "downstreamDevice", null, "", FREESPACE_DEVICE));
        consumer_.push(new PropertyChangeRoutable(this, "Play", "true", "false", FSRK_PLAYBACK));
        consumer_.push(new PropertyChangeRoutable(this, "Clear", null, "true", FSRK_MOTION_CHART));
        // "None" stops after the teardown; a real device is announced as a selection response and
        // routed downstream.
        if (!device.equals(NULL_SOURCE)) {
            consumer_.push(new DeviceSelectionEvent(DeviceSelectionEvent.Type.RESPONSE, device));
            consumer_.push(new PropertyChangeRoutable(this, "downstreamDevice", null, device, FREESPACE_DEVICE));
        }

        if (console_ != null) console_.setStatusLabel("Source = " + device);
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#push
     * (com.cydezo.cyclone.eventchannel.Event)
     */
    @Override
    public void push(Event event) {
        if (event.getType() == Event.EventType.FREESPACE_DEVICE_DISCOVERY) {
            // The rebuild changes Swing components, so it is queued on the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateDeviceList();
                }
            });
        }
        else if (event.getType() == Event.EventType.DEVICE_SELECTION) {
            DeviceSelectionEvent dse = (DeviceSelectionEvent) event;
            // The request selects the named device first, so the rebuilt list marks it.
            if (dse.getSelectionType() == DeviceSelectionEvent.Type.REQUEST) {
                updateSelectedDevice(dse.getDeviceName());
                updateDeviceList();
            }
            else if (dse.getSelectionType() == DeviceSelectionEvent.Type.STATUS_REQUEST) {
                // Replies with the current name, which can be null before any selection.
                consumer_.push(new DeviceSelectionEvent(DeviceSelectionEvent.Type.STATUS_RESPONSE, device_));
            }
            else if (dse.getSelectionType() == DeviceSelectionEvent.Type.RESELECT) {
                // Re-sending the stored name repeats the teardown and the announcement, driving
                // downstream components again with the same device.
                updateSelectedDevice(device_);
                updateDeviceList();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#link(com.cydezo.cyclone.eventchannel.PushConsumer)
     */
    @Override
    public void link(PushConsumer consumer) {
        consumer_ = consumer;
        // The list is built first, which may already pick a device, and the stored selection is
        // then sent to the new consumer.
        updateDeviceList();
        updateSelectedDevice(device_);
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsDesired()
     */
    @Override
    public Event.EventType[] getEventsDesired() {return EVENTS_DESIRED;}

    @Override
    public void unlink() {consumer_ = null;}

    @Override
    public void propertyChange(PropertyChangeEvent property) {}
    
    @Override
    public Event.EventType[] getEventsSupplied() {return EVENTS_SUPPLIED;}
}
