/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had: finds the simulated devices (com.cydezo.jfreespace.sim) and reports them
 * coming and going.
 */
package com.cydezo.jfreespace;

import com.cydezo.jfreespace.sim.SimDevice;
import com.cydezo.jfreespace.sim.SimWorld;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * The device discovery singleton.
 */
public class Discovery {

    private static Logger log_ = Logger.getLogger(Discovery.class.getName());
    private static final Discovery INSTANCE = new Discovery();

    private final List<DiscoveryListenerInterface> listeners_ = new CopyOnWriteArrayList<DiscoveryListenerInterface>();
    private boolean initialized_ = false;

    private Discovery() {
    }

    /** @return the singleton */
    public static Discovery getInstance() {
        return INSTANCE;
    }

    /** Starts watching the devices; later calls do nothing more. */
    public synchronized void initialize() {
        if (initialized_) {
            return;
        }
        initialized_ = true;
        SimDevice.PresenceListener watcher = new SimDevice.PresenceListener() {
            @Override
            public void arrived(SimDevice device) {
                Device d = new Device(device);
                log_.info("Device inserted: " + d);
                for (DiscoveryListenerInterface l : listeners_) {
                    l.freespaceDeviceInserted(d);
                }
            }

            @Override
            public void departed(SimDevice device) {
                Device d = new Device(device);
                log_.info("Device removed: " + d);
                for (DiscoveryListenerInterface l : listeners_) {
                    l.freespaceDeviceRemoved(d);
                }
            }
        };
        for (SimDevice device : SimWorld.getDevices()) {
            device.addPresenceListener(watcher);
        }
    }

    /** @return every attached device (none before initialize) */
    public Collection<Device> getDevices() {
        return getDevices(null);
    }

    /**
     * @param filter selects devices; null means all
     * @return the attached devices the filter accepts, in discovery order
     */
    public synchronized Collection<Device> getDevices(DeviceFilterInterface filter) {
        List<Device> out = new ArrayList<Device>();
        if (!initialized_) {
            return out;
        }
        for (SimDevice sim : SimWorld.getDevices()) {
            if (sim.isPresent()) {
                Device d = new Device(sim);
                if (filter == null || filter.accept(d)) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    /**
     * @param listener told of insertions and removals
     */
    public void addListener(DiscoveryListenerInterface listener) {
        listeners_.add(listener);
    }

    /**
     * @param listener no longer told (every registration of it is dropped)
     */
    public void removeListener(DiscoveryListenerInterface listener) {
        while (listeners_.remove(listener)) {
            // drop repeated registrations too
        }
    }
}
