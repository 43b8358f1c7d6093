/*
 * Stand-in for the device library (com.cydezo.jfreespace): extension point of the simulated
 * device. Each area answers its own requests in a responder registered in SimResponders.
 */
package com.cydezo.jfreespace.sim;

import com.cydezo.jfreespace.outreport.HidOutMsg;

/**
 * Answers requests sent to a simulated device.
 */
public interface SimResponder {

    /**
     * Handles a request, on the device thread.
     *
     * @param device the simulated device
     * @param msg a copy of the request as it was when sent
     * @return true if this responder handled it (no further responder is asked)
     */
    boolean respond(SimDevice device, HidOutMsg msg);
}
