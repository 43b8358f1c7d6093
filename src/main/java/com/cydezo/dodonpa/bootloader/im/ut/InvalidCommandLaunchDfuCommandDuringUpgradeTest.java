/*
 * Runs a standard upgrade that sends data until the programming offset reaches 2500, then sends a
 * LAUNCH DFU command on every tick instead of data. The test expects the bootloader to report
 * BadFlash.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;

import java.util.Timer;
import java.util.TimerTask;

public class InvalidCommandLaunchDfuCommandDuringUpgradeTest extends
        InvalidCommandTest
{
    public static final String NAME = "Launch DFU Command during Upgrade";
    public static final String DESCRIPTION = "This test performs a Launch during a standard upgrade.\n" +
            "The test is successful if the bootloader\n" +
            "correctly reports an BadFlash error on reset.";
    public InvalidCommandLaunchDfuCommandDuringUpgradeTest() {
        super(DfuStatusResponseEvent.DfuError.BadFlash);
    }

    @Override
    protected void startProgramming() {
        // Cancel any earlier timer first, so that a second call does not leave two tasks sending
        // messages at the same time.
        if (getProgrammingTimer() != null) {
            getProgrammingTimer().cancel();
            setProgrammingTimer(null);
        }

        setProgrammingTimer(new Timer(StandardUpgradeTest.class.getSimpleName() + " Task"));

        // The task starts with no delay and runs every 8 ms, and a fixed-rate Timer runs missed
        // ticks back to back.
        getProgrammingTimer().scheduleAtFixedRate(new TimerTask() {

            public void run() {
                // While the offset is below 2500, each tick sends the next data message. From 2500
                // on, no more data is sent and every tick pushes LAUNCH again.
                if (getProgrammingOffset() < 2500) {
                    sendNextProgrammingMessage();
                } else {
                    getConsumer().push(new DfuCommandEvent(DfuCommandEvent.DfuCommand.LAUNCH, getHcommTarget()));
                }
            }
        }, 0, 8L);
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
