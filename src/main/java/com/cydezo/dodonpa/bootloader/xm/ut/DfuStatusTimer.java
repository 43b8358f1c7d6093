/*
 * Polls the handheld for DFU status on a java.util.Timer until the polling is stopped or a
 * deadline passes. After run(), a repeating task pushes a status request to the consumer every
 * frequency_ ms. A one-shot task fires at timeout_ ms, cancels the timer and pushes a TIMEOUT test
 * status. Both tasks share the consumer and the one Timer. run() must come before cancel(),
 * because cancel() nulls the field.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.genericOut.DfuStatusRequestEvent;

import java.util.Timer;
import java.util.TimerTask;

public class DfuStatusTimer {
    
    private Timer timer_ = new Timer();
    private PushConsumer consumer_ = null;
    private long frequency_;
    private long timeout_;
    
    public DfuStatusTimer( PushConsumer consumer, long frequency, long timeout ) {
        consumer_ = consumer;
        frequency_ = frequency;
        timeout_ = timeout;
    }
    
    public void run() {
        // The first request fires after 1000 ms, then every frequency_ ms; at a fixed rate, runs
        // missed while the timer thread was delayed are made up in a burst.
        timer_.scheduleAtFixedRate( new DfuStatusRequest(), 1000, frequency_ );
        // The deadline counts from this call, not from the first request; e.g. a timeout of 120000
        // with a period of 1000 allows about 119 requests.
        timer_.schedule( new DfuStatusRequestTermination(), timeout_ );
    }
    
    public void cancel() {
        if ( timer_ != null ) {
            timer_.cancel();
            // Clearing the field makes later cancel calls do nothing, whether they come from the
            // termination task or from the test case.
            timer_ = null;
        }
    }
    
    /**
     *  Pushes the request to the remote side
     */
    class DfuStatusRequest extends TimerTask {
        @Override
        public void run() {
            consumer_.push( new DfuStatusRequestEvent( HCommTarget.Handheld ));
        }
    }

    /**
     *  Kills the timer and notifies the consumer with the TIMEOUT status
     */
    class DfuStatusRequestTermination extends TimerTask {
        @Override
        public void run() {
            // Cancelling from inside a task of the same timer is allowed, and it stops the
            // repeating request before TIMEOUT is reported.
            DfuStatusTimer.this.cancel();
            consumer_.push( new XmBootloaderTestStatusEvent( XmBootloaderTestStatusEvent.Status.TIMEOUT ));
        }
    }
    
}
