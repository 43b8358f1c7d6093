/*
 * Stand-in for the device library (com.cydezo.jfreespace): the set of simulated devices
 * attached to this machine, made once from the settings.
 */
package com.cydezo.jfreespace.sim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The simulated devices, in discovery order.
 */
public final class SimWorld {

    private static List<SimDevice> devices_ = null;

    private SimWorld() {
    }

    /** @return the simulated devices (made from the settings on first use) */
    public static synchronized List<SimDevice> getDevices() {
        if (devices_ == null) {
            SimSettings settings = SimSettings.load();
            List<SimDevice> list = new ArrayList<SimDevice>();
            for (String name : settings.getDeviceNames()) {
                list.add(new SimDevice(settings, name));
            }
            devices_ = Collections.unmodifiableList(list);
        }
        return devices_;
    }
}
