package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;
import com.cydezo.fsp.hid.genericOut.DfuStatusRequestEvent;
import com.cydezo.fsp.hid.genericOut.DfuWriteDataEvent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This test downloads a valid image and verifies that it completes successfully,
 * returning NoError.
 *
 * Programming messages are sent from a separate timer thread.
 */
public class StandardUpgradeTest extends ImBootloaderUnitTest {

    // Public interface
    public static final String NAME = "Standard Upgrade Test";
    public static final String DESCRIPTION = "This test downloads a valid image and verifies that it completes successfully, returning NoError.";
    public static final String CLASS = "Normal";

    // Constant state declarations
    protected static enum State { WAIT, RESET, WAIT_UPGRADE, UPGRADE, WRITE_DATA_STREAM };
    private static final int WAIT_TIME_MS = 5000;

    // Incoming declarations
    private State state_;
    private PackagedImage image_;

    // State variables
    private TimeoutHandler statusTimeout_ = null;
    private int programmingOffset_ = 0;
    private Timer programmingTimer_ = null;

    // Modifiable state variables
    private DfuStatusResponseEvent.DfuError expectedError_;
    private DfuStatusResponseEvent.DfuError receivedError_;
    private boolean didErrorOccur_;
    private boolean didErrorOccurExpected_;

    /**
     * Consumer controls passed in
     */
    private PushConsumer consumer_;

    /**
     * Failure description, if it exists.
     */
    private String failureDescription_;

    /**
     * Constructs a standard upgrade
     */
    public StandardUpgradeTest() {
        // The default run expects a clean upgrade: NoError with no error bit set.
        this(DfuStatusResponseEvent.DfuError.NoError);
    }

    protected StandardUpgradeTest(DfuStatusResponseEvent.DfuError expected) {
        this.expectedError_ = expected;
        // Any expected error other than NoError also implies the status must carry the error bit,
        // which isPassed() compares.
        this.didErrorOccurExpected_ = (expectedError_ != DfuStatusResponseEvent.DfuError.NoError);
    }

    /**
     * Loads the passed-in image and prepares to start the test.
     * @param consumer The consumer which will receive any pushes
     */
    @Override
    public void onTestStart(PushConsumer consumer, String imageFilename) throws IOException {
        // Fails before any state changes, so a test whose start fails keeps its previous state.
        if (imageFilename == null) { throw new IOException("Null file pointer"); }

        PackagedImage image = new PackagedImage(imageFilename);
        image.load();

        setImage(image);
        consumer_ = consumer;
        receivedError_ = null;
        failureDescription_ = null;
        // The first timeout only delays the RESET command; once it expires, handleEventWait swaps
        // in a 10 s handler.
        statusTimeout_ = new TimeoutHandler(WAIT_TIME_MS);

        // State must be set last: push() treats a null state as finished and completes the test at
        // once.
        state_ = State.WAIT;
    }

    /**
     * Stop processing, making no further changes to the dongle.
     */
    @Override
    public void onTestStop() {
        stopProgramming();
        state_ = null;
        consumer_ = null;
        image_ = null;
    }

    /**
     * Process incoming USB events
     * @param event Some generic event
     */
    @Override
    public void push(Event event) {
        // Null state means onTestStop ran or onTestStart never did; any event then completes the
        // test, keeping an earlier failure description.
        if (state_ == null) {
            statusTimeout_ = null;

            if (failureDescription_ == null) {
                failureDescription_ = "Test state is null...";
            }

            setComplete(true);
            return;
        }

        switch (state_) {
            case WAIT:
                handleEventWait(event);
                break;

            case RESET:
                handleEventReset(event);
                break;

            case WAIT_UPGRADE:
                handleEventWaitUpgrade(event);
                break;

            case UPGRADE:
                handleEventUpgrade(event);
                break;

            case WRITE_DATA_STREAM:
                handleEventWriteDataStream(event);
                break;

            default:
                break;
        }
    }

    /**
     * Initiate a bootloader reset
     * @param event Some generic event
     */
    private void handleEventWait(Event event) {
        // No status requests are sent here; the RESET command only goes out after the 5 s wait.
        if (statusTimeout_.isExpired(event)) {
            statusTimeout_ = new TimeoutHandler(10000);
            state_ = State.RESET;
            consumer_.push(new DfuCommandEvent(DfuCommandEvent.DfuCommand.RESET, getHcommTarget()));
        }
    }

    /**
     * Requests the upgrade once the wait has expired.
     * @param event Some generic event
     */
    protected void handleEventWaitUpgrade(Event event) {
        // This state reuses the RESET handler's timeout, which is still running, so the UPGRADE
        // command can go out on the next expiry check.
        if (statusTimeout_.isExpired(event)) {
            state_ = State.UPGRADE;
            statusTimeout_ = new TimeoutHandler(10000);
            consumer_.push(new DfuCommandEvent(DfuCommandEvent.DfuCommand.UPGRADE, getHcommTarget()));
        }
    }

    /**
     * Handles event, possibly modifying the test state.
     * @param event Some generic event
     */
    protected void handleEventReset(Event event) {
        switch (event.getType()) {
            case GENERIC_IN_DFU_STATUS_RESPONSE:
                DfuStatusResponseEvent dfu = (DfuStatusResponseEvent) event;

                // NoError and BadFlash both move on to waiting for the upgrade
                switch (dfu.getDfuError()) {
                    case NoError:
                    // BadFlash is accepted because a reset can report it, for example when the
                    // flash holds no valid image.
                    case BadFlash:
                        state_ = State.WAIT_UPGRADE;
                        break;

                    default:
                        failureDescription_ = "Error resetting, received: " + dfu.getDfuError();
                        setComplete(true);
                        break;
                }

                break;

            case SYSTEM_TICK:
                SystemTickEvent tick = (SystemTickEvent) event;
                // Status is polled once a second so a RESET answer arrives even without a
                // spontaneous report.
                if (tick.isSecondTick()) {
                    consumer_.push(new DfuStatusRequestEvent(getHcommTarget()));
                }

                if (statusTimeout_.isExpired(event)) {
                    statusTimeout_ = null;
                    if (failureDescription_ == null) {
                        failureDescription_ = "Timeout waiting for bootloader reset.";
                    }

                    setComplete(true);
                }

                break;
        }
    }

    /**
     * Handle the upgrade message
     * @param event Some generic event
     */
    private void handleEventUpgrade(Event event) {
        switch (event.getType()) {
            case GENERIC_IN_DFU_STATUS_RESPONSE:
                DfuStatusResponseEvent dfu = (DfuStatusResponseEvent) event;

                if (dfu.isUpgradeStarted()) {
                    statusTimeout_ = new TimeoutHandler(10000);
                    // Data is written from the end of the metadata, so the metadata header is
                    // never streamed.
                    programmingOffset_ = image_.getMetadataLength();
                    state_ = State.WRITE_DATA_STREAM;

                    // The state and offset are set before the timer starts because the timer
                    // thread reads both on its first run.
                    startProgramming();
                }

                break;

            case SYSTEM_TICK:
                if (this.statusTimeout_.isExpired(event)) {
                    statusTimeout_ = null;
                    if (failureDescription_ == null) {
                        failureDescription_ = "Timeout waiting for upgrade to start.";
                    }
                    setComplete(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handle a write data stream
     * @param event Some generic event
     */
    protected void handleEventWriteDataStream(Event event) {
        switch (event.getType()) {
            case GENERIC_IN_DFU_STATUS_RESPONSE:
                DfuStatusResponseEvent dfu = (DfuStatusResponseEvent) event;
                switch (dfu.getDfuError()) {
                    // When Pause is not the expected outcome, the device is asking for flow
                    // control: the timer stops, and a later Resume restarts it at the same offset.
                    case Pause:
                        if (expectedError_ == DfuStatusResponseEvent.DfuError.Pause) {
                            onErrorReceived(dfu.isError(), dfu.getDfuError());
                            // The return value is ignored.
                            dfu.getSource();
                            setComplete(true);
                        } else {
                            stopProgramming();
                        }

                        break;

                    case Resume:
                        if (expectedError_ == DfuStatusResponseEvent.DfuError.Resume) {
                            onErrorReceived(dfu.isError(), dfu.getDfuError());
                            setComplete(true);
                        } else {
                            startProgramming();
                        }

                        break;

                    default:
                        // Any other status ends the test; isPassed() then compares it against the
                        // expected error.
                        onErrorReceived(dfu.isError(), dfu.getDfuError());
                        setComplete(true);
                        break;
                }

                break;

            case SYSTEM_TICK:
                // The timeout is cleared once the last block is sent, so the null check stops a
                // timeout after a completed stream.
                if (statusTimeout_ != null && statusTimeout_.isExpired(event)) {
                    statusTimeout_ = null;
                    if (failureDescription_ == null) {
                        failureDescription_ = "Timeout waiting for a resume during programming.";
                    }
                    setComplete(true);
                }

                break;

            default:
                break;
        }
    }

    /**
     * General handler to process errors.
     * @param didErrorOccur Did an error bit occur in our status?
     * @param dfuError This is the error code it contains.
     */
    protected void onErrorReceived(boolean didErrorOccur, DfuStatusResponseEvent.DfuError dfuError) {
        stopProgramming();

        receivedError_ = dfuError;
        didErrorOccur_ = didErrorOccur;

        // Format example: "Error: N(Y) Type: NoError(BadFlash)" shows received values with
        // expected ones in brackets.
        if (!isPassed()) {
            failureDescription_ = "Error: " +
                    (didErrorOccur_ ? "Y" : "N") +
                    "(" + (didErrorOccurExpected_ ? "Y" : "N") + ")" +
                    " Type: " + receivedError_ + "(" + expectedError_ + ")";
        }
    }

    /**
     * Verifies that the test has passed
     * @return True if the test passed, false otherwise
     */
    @Override
    public boolean isPassed() {
        // Both the error code and the error bit must match; for example, NoError with the bit set
        // fails.
        return (receivedError_ == expectedError_) && (didErrorOccur_ == didErrorOccurExpected_);
    }

    /**
     * Start programming the dongle.
     */
    protected void startProgramming() {
        // Cancelling any earlier timer prevents two threads from streaming at once after a
        // repeated Resume.
        if (programmingTimer_ != null) {
            programmingTimer_.cancel();
            programmingTimer_ = null;
        }

        // Programming messages are sent from a standard java timer rather than the system tick.
        programmingTimer_ = new Timer(StandardUpgradeTest.class.getSimpleName() + " Task");
        // Period 8 ms with one 4-byte block per run gives about 500 bytes/s, so a 10 KB image
        // takes about 20 s.
        programmingTimer_.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                sendNextProgrammingMessage();
            }
        }, 0, 8 /* one 4-byte block every 8 ms */);
    }

    /**
     * Stop programming the dongle.
     */
    protected void stopProgramming() {
        if (programmingTimer_ != null) {
            programmingTimer_.cancel();
            programmingTimer_ = null;
        }
    }

    /**
     * Send the next programming message.
     * Each call sends a single 4-byte block to the dongle.
     */
    protected boolean sendNextProgrammingMessage() {

        // Sanity check the image before sending.
        if (image_ == null) {
            failureDescription_ = "Invalid image selected.";
            return false;
        }

        // Only one iteration runs; the loop exists so break can end the send once the data runs
        // out.
        for (int msg = 0; msg < 1; msg++) {
            // A null block marks the end of the image.
            byte []msgData = image_.getBlock(programmingOffset_, programmingOffset_ + 4);

            if (msgData != null) {
                byte []msgDataRev = new byte[msgData.length];
                // Byte order is reversed, so block bytes 0 1 2 3 go out as 3 2 1 0.
                for (int i = 0; i < msgData.length; i++) { msgDataRev[msgData.length - i - 1] = msgData[i]; }
                // The offset is sent as a 4-byte word index cast to a byte, so it wraps every 1024
                // bytes; for example, offset 1028 becomes index 1.
                consumer_.push(new DfuWriteDataEvent(getHcommTarget(), msgDataRev, (byte) (programmingOffset_ >> 2)));
                programmingOffset_ += 4;
                // Each block sent resets the 10 s timeout, so the timeout only fires when
                // streaming stalls.
                statusTimeout_.restart();
            } else {

                // No data present -- we have stopped programming.  Disable our timer.
                if (programmingTimer_ != null) {
                    programmingTimer_.cancel();
                    programmingTimer_ = null;
                }

                // Clear the status timeout, as programming is done.
                statusTimeout_ = null;

                break;
            }
        }

        return true;
    }

    /**
     * Sets the image pointed to by this test
     * @param image Packaged image to program
     */
    public void setImage(PackagedImage image) {
        this.image_ = image;
    }

    /**
     * Get the current failure description, if set.  This should only be viewed
     * once the test completes.
     * @return String
     */
    @Override
    public String getFailureDescription() {
        return failureDescription_;
    }

    /**
     * Set the failure description
     * @param failureDescription New failure description
     */
    public void setFailureDescription(String failureDescription) {
        this.failureDescription_ = failureDescription;
    }

    @Override
    public String getName() {
        return StandardUpgradeTest.NAME;
    }

    /**
     * Gets the test description
     * @return What this test should do
     */
    @Override
    public String getDescription() {
        return StandardUpgradeTest.DESCRIPTION;
    }

    /**
     * Gets the test's class.
     * @return Normal
     */
    @Override
    public String getTestClass() {
        return StandardUpgradeTest.CLASS;
    }

    public void setState(State state) {
        this.state_ = state;
    }

    public PackagedImage getImage() {
        return image_;
    }

    public TimeoutHandler getStatusTimeout() {
        return statusTimeout_;
    }

    public void setStatusTimeout(TimeoutHandler statusTimeout) {
        this.statusTimeout_ = statusTimeout;
    }

    public int getProgrammingOffset() {
        return programmingOffset_;
    }

    public void setProgrammingOffset(int programmingOffset) {
        this.programmingOffset_ = programmingOffset;
    }

    public Timer getProgrammingTimer() {
        return programmingTimer_;
    }

    public void setProgrammingTimer(Timer programmingTimer) {
        this.programmingTimer_ = programmingTimer;
    }

    public DfuStatusResponseEvent.DfuError getExpectedError() {
        return expectedError_;
    }

    public DfuStatusResponseEvent.DfuError getReceivedError() {
        return receivedError_;
    }

    public boolean isDidErrorOccur() {
        return didErrorOccur_;
    }

    public boolean isDidErrorOccurExpected() {
        return didErrorOccurExpected_;
    }

    public PushConsumer getConsumer() {
        return consumer_;
    }
}
