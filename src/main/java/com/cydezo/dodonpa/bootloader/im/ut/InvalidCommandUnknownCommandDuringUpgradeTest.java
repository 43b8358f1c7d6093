/*
 * Runs a full upgrade and, once the programming offset passes 2500, sends one
 * ProductIdRequestEvent between the data messages. The test expects programming to still end with
 * NoError. The status handler restarts the timer on Resume and stops it on Pause. It lets an
 * UnrecognizedCommand reply pass without ending the test, and ends the test on any other status.
 * If a status timeout expires on a system tick, that also ends the test.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class InvalidCommandUnknownCommandDuringUpgradeTest extends
        InvalidCommandTest
{
    public static final String NAME = "Unknown Command during Upgrade";
    public static final String DESCRIPTION = "This test performs a Unrecognized DFU command during a standard upgrade.\n" +
            "The test is successful if the bootloader\n" +
            "correctly reports an UnrecognizedCommand error and completes the programming process without error afterwards.";

    public InvalidCommandUnknownCommandDuringUpgradeTest() {
        super(DfuStatusResponseEvent.DfuError.NoError);
    }

    /**
     * Set by the timer task once the extra request has gone out, so it is sent only once per run.
     * onTestStart clears it.
     */
    private boolean sentUnknown_ = false;

    @Override
    public void onTestStart(PushConsumer consumer, String imageFilename) throws IOException {
        // Each run starts afresh, also after a run that was stopped part way.
        sentUnknown_ = false;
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
                // Unlike the launch, reset and upgrade tests, data keeps flowing on every tick.
                // The extra request is added on the first tick where the offset is strictly
                // greater than 2500, so an offset of exactly 2500 does not send it.
                sendNextProgrammingMessage();
                if (!sentUnknown_ && getProgrammingOffset() > 2500) {
                    getConsumer().push(new ProductIdRequestEvent());
                    sentUnknown_ = true;
                }
            }
        }, 0, 8L);
    }

    @Override
    protected void handleEventWriteDataStream(Event event) {
        // Event types other than status responses and system ticks are ignored.
        switch (event.getType()) {

            case GENERIC_IN_DFU_STATUS_RESPONSE:
            {
                DfuStatusResponseEvent dfu = (DfuStatusResponseEvent)event;

                switch (dfu.getDfuError()) {

                // With NoError expected, Resume calls startProgramming, which replaces the timer,
                // and Pause stops it. A test ends on either status only when that status is itself
                // the expected error.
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
                // This is the reply to the extra request. Under the NoError expectation it returns
                // without completing the test, so programming goes on.
                case UnrecognizedCommand: {
                    if (getExpectedError() == DfuStatusResponseEvent.DfuError.UnrecognizedCommand) {
                        onErrorReceived(dfu.isError(), dfu.getDfuError());
                        setComplete(true);
                    }
                    return;
                }
                // Any other status, including the final one at the end of programming, is recorded
                // through onErrorReceived and ends the test.
                default:
                    onErrorReceived(dfu.isError(), dfu.getDfuError());
                    setComplete(true);
                }
                break;
            }

            case SYSTEM_TICK:
                // The timeout is cleared when it fires, so it cannot trigger twice. A failure
                // description set earlier is kept and not overwritten.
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
    public String getName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
}
