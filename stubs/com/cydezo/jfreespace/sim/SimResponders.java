/*
 * Stand-in for the device library (com.cydezo.jfreespace): the registry of responders of the
 * simulated device. Each area adds one line "LIST.add(new SimXxxResponder());" for its own class.
 */
package com.cydezo.jfreespace.sim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Responders asked in order for every request sent to a simulated device.
 */
public final class SimResponders {

    private static final List<SimResponder> LIST = new ArrayList<SimResponder>();

    static {
        LIST.add(new SimUsbBootResponder());
        LIST.add(new SimDfuResponder());
        LIST.add(new SimRfResponder());
        LIST.add(new SimBasicResponder());
        LIST.add(new SimFrsResponder());
    }

    /** The responders, asked in this order; the first that handles a request ends the search. */
    public static final List<SimResponder> RESPONDERS = Collections.unmodifiableList(LIST);

    private SimResponders() {
    }
}
