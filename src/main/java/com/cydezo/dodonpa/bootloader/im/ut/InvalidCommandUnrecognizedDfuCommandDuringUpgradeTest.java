/*
 * Runs a full upgrade and, once the programming offset passes 2500, sends one VALIDATE DFU command
 * between the data messages. The test expects programming to still end with NoError. An
 * UnrecognizedCommand reply is recorded in receivedUnrecognized_ and does not end the test.
 * isPassed requires that reply as well as the expected final status. Both flags are cleared in
 * onTestStart, and Resume, Pause and status timeouts are handled as in the other upgrade tests.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class InvalidCommandUnrecognizedDfuCommandDuringUpgradeTest extends
        InvalidCommandTest
{
    public static final String NAME = "Unrecognized DFU Command during Upgrade";
    public static final String DESCRIPTION = "This test performs a Unrecognized DFU command during a standard upgrade.\n" +
            "The test is successful if the bootloader\n" +
            "correctly reports an UnrecognizedCommand error and completes the programming process without error afterwards.";

    public InvalidCommandUnrecognizedDfuCommandDuringUpgradeTest() {
        super(DfuStatusResponseEvent.DfuError.NoError);
    }

    /**
     * Set by the timer task after VALIDATE is pushed, so the command goes out only once per run.
     */
    private boolean sentUnrecognized_ = false;
    /**
     * Set only by the status handler. Without it, isPassed returns false even if the upgrade
     * itself succeeded.
     */
    private boolean receivedUnrecognized_ = false;

    @Override
    public void onTestStart(PushConsumer consumer, String imageFilename) throws IOException {
        // Each run starts afresh, also after a run that was stopped part way.
        sentUnrecognized_ = false;
        receivedUnrecognized_ = false;
        super.onTestStart(consumer, imageFilename);
    }

    @Override
    protected void startProgramming() {
        // Cancel any earlier timer first, so that a restart after Resume does not leave two tasks
        // sending data.
        if (getProgrammingTimer() != null) {
            getProgrammingTimer().cancel();
            setProgrammingTimer(null);
        }

        setProgrammingTimer(new Timer(StandardUpgradeTest.class.getSimpleName() + " Task"));

        getProgrammingTimer().scheduleAtFixedRate(new TimerTask() {

            public void run() {
                sendNextProgrammingMessage();
                // The check is strictly greater than 2500, and the data message for this tick is
                // sent before VALIDATE.
                if (!sentUnrecognized_ && getProgrammingOffset() > 2500) {
                    getConsumer().push(new DfuCommandEvent(DfuCommandEvent.DfuCommand.VALIDATE, getHcommTarget()));
                    sentUnrecognized_ = true;
                }
            }
        }, 0, 8L);
    }

    @Override
    protected void handleEventWriteDataStream(Event event) {
        switch (event.getType()) {

            case GENERIC_IN_DFU_STATUS_RESPONSE:
            {
                DfuStatusResponseEvent dfu = (DfuStatusResponseEvent)event;

                switch (dfu.getDfuError()) {
                // Only records the reply, then breaks out to the outer break without completing
                // the test. A repeated reply just sets the flag again.
                case UnrecognizedCommand:
                    receivedUnrecognized_ = true;
                    break;
                // With NoError expected, Resume restarts the timer and Pause stops it. The test
                // ends on either one only if it is the expected error.
                case Resume: {
                    if (getExpectedError() == DfuStatusResponseEvent.DfuError.Resume) {
                        onErrorReceived(dfu.isError(), dfu.getDfuError());
                        setComplete(true);
                    }
                    else startProgramming();
                    return;
                }
                case Pause: {
                    if (getExpectedError() == DfuStatusResponseEvent.DfuError.Pause) {
                        onErrorReceived(dfu.isError(), dfu.getDfuError());
                        setComplete(true);
                    }
                    else stopProgramming();
                    return;
                }
                // Any other status, including the final one, is recorded through onErrorReceived
                // and ends the test.
                default:
                    onErrorReceived(dfu.isError(), dfu.getDfuError());
                    setComplete(true);
                }
                break;
            }

            case SYSTEM_TICK:
                // The timeout is cleared when it fires, so it cannot trigger twice. A failure
                // description set earlier is kept.
                if (getStatusTimeout() != null && getStatusTimeout().isExpired(event)) {
                    setStatusTimeout(null);

                    if (getFailureDescription() == null) {
                        setFailureDescription("Timeout waiting for a resume during programming.");
                    }

                    setComplete(true);
                }
                break;
        }
    }

    @Override
    public boolean isPassed() {
        // The test needs all three conditions. For example, an upgrade that ends with NoError and
        // the expected error flag still fails if no UnrecognizedCommand reply arrived.
        return getReceivedError() == getExpectedError() &&
                isDidErrorOccur() == isDidErrorOccurExpected() &&
                receivedUnrecognized_;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
}
