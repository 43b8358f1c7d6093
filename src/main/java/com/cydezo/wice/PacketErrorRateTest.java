/*
 * Runs a packet error rate test, or a loop of them, against a device over the event channel, using
 * a small state machine. push() turns system ticks, completion debug messages, PER responses and
 * matching data mode responses into inputs for managePerTestState. That method moves testState_
 * from IDLE to GOING_TO_ALWAYS_ON_MODE to RUNNING and back again. Panel property changes set the
 * duration, loop count, logging flags and frequency stepping. The Start property begins a run only
 * after link() has supplied a channel. Each finished test publishes a PacketErrorRateTestResult
 * and drop percentages, appends to an optional CSV file, and then either restarts or restores
 * frequencies and stops event logging.
 */
package com.cydezo.wice;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericIn.DataModeControlV2ResponseEvent;
import com.cydezo.fsp.hid.genericIn.DebugMessageInEvent;
import com.cydezo.fsp.hid.genericIn.PerResponseEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.OperatingModeRequested;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.PacketSelect;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.RequestType;
import com.cydezo.fsp.hid.genericOut.PerRequestEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.logging.Logger;

// Helper class to manage the sequence of events involved with
// a packet error rate test
public class PacketErrorRateTest implements PushProcessor, PropertyChangeListener {

    ///// Test Panel Properties /////////
    private static final String PROPERTY_DURATION = "Duration (Seconds)";
    private static final String PROPERTY_LOG_EVENT_DATA = "Log All Events";
    private static final String PROPERTY_LOG_PER_TEST_RESULTS = "Log Test Results";
    /**
     * The "Loop" value is the number of tests per start; it is copied into loopCount_ only when a
     * run begins from IDLE.
     */
    private static final String PROPERTY_PER_TEST_COUNT = "Loop";
    private static final String PROPERTY_FREQUENCY_INCREMENT = "FrequencyIncrement";
    private static final String PROPERTY_START = "Start";

    /**
     * Besides subscribing to these, handleLoggingStart registers each of them except SYSTEM_TICK
     * with the event logger.
     */
    private static final EventType[] EVENTS_DESIRED = {
        EventType.DEBUG_MESSAGE_RECEIVE
        , EventType.GENERIC_IN_DATA_MODE_CONTROL_RESPONSE_V2
        , EventType.HID_DEVICE_IDENTIFICATION
        , EventType.SYSTEM_TICK
        , EventType.PER_RESPONSE
    };

    /**
     * When event logging is on, every type listed here is also registered with the event logger.
     */
    private static final EventType[] EVENTS_SUPPLIED = {
        EventType.GENERIC_OUT_DATA_MODE_CONTROL_REQUEST_V2
        , EventType.PACKET_ERROR_RATE_TEST_RESULT
        , EventType.PROPERTY_CHANGE_ROUTABLE
        , EventType.DEBUG_MESSAGE_TRANSMIT
        , EventType.PER_REQUEST
    };

    // Logger for test progress messages
    private static Logger log_ = Logger.getLogger(PacketErrorRateTest.class.getName());

    // Print format for percents
    private static DecimalFormat percentFormat_ = new DecimalFormat("#0.000000%");

    /**
     * Built once in the static block; handleStartButtonPress pushes this same instance for every
     * attempt, retry and loop restart.
     */
    private static final DataModeControlV2RequestEvent DM_REQUEST_2;

    /**
     * Marker compared with the second word of a debug message to recognise a finished test.
     */
    private static final int PER_TEST_DONE = 0xaa;
    /**
     * Number of timeout periods allowed while waiting for the data mode response before the test
     * is failed.
     */
    private static final int TIMEOUTS_MAX = 10;

    private PushConsumer eventChannel_;
    private int durationSec_ = 2;
    private boolean logData_ = false;
    private boolean logActivity_ = false;
    private boolean isloop_ = false;
    private boolean frequencyIncrement_ = false;
    /**
     * Frequency used by the next stepped test, kept in the range 1 to 83 and reset to 1 at each
     * start.
     */
    private byte frequencyCurrent_ = 1;
    private int loopNum_ = 1;
    /**
     * Tests still to run in the current loop, decremented once per finished test, including failed
     * ones.
     */
    private int loopCount_ = 0;
    private int timeoutsRemaining_ = 0;
    /**
     * Null means no timeout is armed, so system ticks are ignored.
     */
    private TimeoutHandler timeout_ = null;
    private enum TestStateEnum
    {
        IDLE, GOING_TO_ALWAYS_ON_MODE, RUNNING
    };
    private TestStateEnum testState_ = TestStateEnum.IDLE;

    /**
     * Stays null if file logging was off at link time or the file could not be opened; every write
     * is guarded by a null check.
     */
    private PrintWriter testWriter_;

    /**
     * Last identified device of class LOOP; its serial number starts each CSV row.
     */
    private DeviceIdentification device_;

    /**
     * The request sets mouse packets to the FMON operating mode, and push only advances when a
     * response echoes both FMON and MOUSE.
     */
    static
    {
        DM_REQUEST_2 = new DataModeControlV2RequestEvent();
        DM_REQUEST_2.setPacketType(RequestType.SET);
        DM_REQUEST_2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.MOUSE);
        DM_REQUEST_2.setModeType(RequestType.SET);
        DM_REQUEST_2.setOperatingMode(OperatingModeRequested.FMON);
    }

    // External inputs into the per test state machine
    private enum Input_e
    {
        /**
         * TIMEOUT comes from system ticks, ALWAYS_ON_RSP from the matching data mode response, and
         * DONE_EVENT from either a PER response or a completion debug message.
         */
        START_BUTTON_PRESS, TIMEOUT, ALWAYS_ON_RSP, DONE_EVENT
    }

    @Override
    public EventType[] getEventsDesired() {
        return EVENTS_DESIRED;
    }

    /**
     * Synchronized so event-driven state changes run one at a time; propertyChange is not
     * synchronized and can also enter the state machine.
     */
    @Override
    public synchronized void push(Event event) {
        switch (event.getType())
        {
            case SYSTEM_TICK:
                // A tick counts only after the handler expires; restart re-arms it, so each
                // further expired period yields another TIMEOUT.
                if ((timeout_ != null) && timeout_.isExpired(event)) {
                    timeout_.restart();
                    managePerTestState(Input_e.TIMEOUT, null);
                }
                break;

            case DEBUG_MESSAGE_RECEIVE:
                int[] msg = ((DebugMessageInEvent)event).getMessage();
                // The mask reads the word as an unsigned byte; debug messages without the
                // completion marker are ignored.
                if ((msg[1] & 0xff) == PER_TEST_DONE) {
                    PerResponseEvent response = new PerResponseEvent(msg);
                    managePerTestState(Input_e.DONE_EVENT, response);
                }
                break;

            case PER_RESPONSE:
                // In any state other than RUNNING, the state machine drops this DONE_EVENT.
                managePerTestState(Input_e.DONE_EVENT, (PerResponseEvent) event);
                break;

            case GENERIC_IN_DATA_MODE_CONTROL_RESPONSE_V2:
                // Data mode responses for other modes or packet types are ignored, so only the
                // confirmation for DM_REQUEST_2 ends the wait.
                if ((((DataModeControlV2ResponseEvent)event).getOperatingModeRequested() ==
                        OperatingModeRequested.FMON) &&
                        (((DataModeControlV2ResponseEvent)event).getPacketSelect() ==
                                PacketSelect.MOUSE)) {
                    managePerTestState(Input_e.ALWAYS_ON_RSP, null);
                }
                break;

            case HID_DEVICE_IDENTIFICATION:
                // Only LOOP class devices are kept, and an earlier one stays stored until another
                // is identified.
                if(((HidDeviceIdentificationEvent)event).getDeviceId().getDeviceClass() ==
                        DeviceIdentification.DEVICE_CLASS.LOOP) {
                    device_ = ((HidDeviceIdentificationEvent)event).getDeviceId();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void link(PushConsumer consumer) {
        eventChannel_ = consumer;

        // The results file is opened here, so "Log Test Results" must be true before linking for a
        // file to exist.
        initializeTestResultsLogger();
    }

    @Override
    public void unlink() {
        // Status and logger events are sent before the channel is cleared, because sendEvent does
        // nothing without a channel.
        if (eventChannel_ != null)
        {
            handleLoggingStop();
            testState_ = TestStateEnum.IDLE;
            updateStatusProperty();
            eventChannel_ = null;
        }

        if (testWriter_ != null) {
            testWriter_.close();
            testWriter_ = null;
        }
    }

    private void initializeTestResultsLogger() {

        // Millisecond timestamp, so each link creates a new file such as rfdata-<millis>.csv.
        String dataString = String.valueOf(new Date().getTime());
        try {
            if(logActivity_) {
                testWriter_ = new PrintWriter(new BufferedOutputStream(
                        new FileOutputStream(new File("rfdata-" + dataString + ".csv"))));
            }
        } catch (IOException e) {
            // If the file cannot be created, file logging stays off without any report.
            testWriter_ = null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equals(PROPERTY_START))
        {
            // Ignored while unlinked; once linked, a press in any state other than IDLE is ignored
            // by the state machine.
            if (eventChannel_ != null)
            {
                managePerTestState(Input_e.START_BUTTON_PRESS, null);
            }
        }
        else if (evt.getPropertyName().equals(PROPERTY_DURATION))
        {
            try
            {
                // The new duration is read by handleAlwaysOnMsg at the next test.
                durationSec_ = Integer.parseInt(evt.getNewValue().toString());
                updateStatusProperty();
            }
            catch (final NumberFormatException ex)
            {
                sendEvent(new PropertyChangeRoutable(this, "Status", null,
                        "Duration is not a valid integer"));
                // Invalid text restores the default of 2 seconds.
                durationSec_ = 2;
            }
        }
        else if (evt.getPropertyName().equals(PROPERTY_LOG_EVENT_DATA))
        {
            logData_ = Boolean.parseBoolean(evt.getNewValue().toString());
        }
        else if (evt.getPropertyName().equals(PROPERTY_LOG_PER_TEST_RESULTS))
        {
            // This only matters at the next link, because the file is opened there.
            logActivity_ = Boolean.parseBoolean(evt.getNewValue().toString());
        }
        else if (evt.getPropertyName().equals(PROPERTY_PER_TEST_COUNT))
        {
            try
            {
                // On invalid text, loopNum_ keeps its previous value.
                loopNum_ = Integer.parseInt(evt.getNewValue().toString());
            }
            catch (final NumberFormatException ex)
            {
                sendEvent(new PropertyChangeRoutable(this, "Status", null,
                        "Can only run an integer number of packet error rate tests"));
                isloop_ = false;
            }
        }

        else if(evt.getPropertyName().equals(PROPERTY_FREQUENCY_INCREMENT)) {
            // Any value whose text is not "false", including Boolean true, enables stepping.
            if(evt.getNewValue().toString().equals("false")) {
                frequencyIncrement_ = false;
            } else {
                frequencyIncrement_ = true;
            }
        }
    }

    private void updateStatusProperty()
    {
        // Without a channel no status can be reported.
        if (eventChannel_ == null)
        {
            return;
        }

        switch (testState_)
        {
            case IDLE:
                sendEvent(new PropertyChangeRoutable(this, "Status", null, "Idle"));
                break;
            case GOING_TO_ALWAYS_ON_MODE:
                sendEvent(new PropertyChangeRoutable(this, "Status", null,
                        "Waiting for always on response"));
                break;
            case RUNNING:
                sendEvent(new PropertyChangeRoutable(this, "Status", null,
                        "Running Packet Error Rate Test #" + String.valueOf(loopCount_)));
                break;
        }
    }

    @Override
    public EventType[] getEventsSupplied() {
        return EVENTS_SUPPLIED;
    }

    private void processPerTestDone(PerResponseEvent event)
    {
        // The arithmetic is float, so a zero count gives NaN or infinity rather than an exception.
        // Example: count 1000 and ms error 5 give 0.005, shown as "0.500000%". SM errors are
        // divided by twice the count, so 10 gives 10/2000 = 0.005.
        float frames = event.getCount();
        float msPercent = (event.getMsError() / frames);
        float smPercent = (event.getSmError() / (frames + frames));
        float frPercent = (event.getFrError() / frames);

        PacketErrorRateTestResult results = new PacketErrorRateTestResult(frames,msPercent,smPercent,frPercent);
        sendEvent(results);

        sendEvent(new PropertyChangeRoutable(this, "MS Drop", null,
                percentFormat_.format(msPercent)));
        sendEvent(new PropertyChangeRoutable(this, "SM Drop", null,
                percentFormat_.format(smPercent)));
        sendEvent(new PropertyChangeRoutable(this, "FR Drop", null,
                percentFormat_.format(frPercent)));

        loopCount_--;

        if(loopCount_ != 0) {
            isloop_ = true;
        } else {
            isloop_ = false;
        }

        // One CSV row per run: the serial written at start, then ms,sm for each test, separated by
        // commas and ended with a newline after the last test, e.g. "SN,ms1,sm1,ms2,sm2".
        if(testWriter_ != null) {
            testWriter_.write(String.valueOf(msPercent));
            testWriter_.write(",");
            testWriter_.write(String.valueOf(smPercent));

            if(isloop_) {
                testWriter_.write(",");
            } else {
                testWriter_.write("\n");
            }
            testWriter_.flush();
        }

        // Returns to IDLE and disarms the timeout before the next attempt or before stopping.
        testState_ = TestStateEnum.IDLE;
        timeout_ = null;
        updateStatusProperty();
        sendZeroDuration();

        // A loop restart goes straight to handleStartButtonPress, skipping the product id request,
        // logging start and loop count reset done for a fresh start.
        if (isloop_) {
            // Reset the timeout and call handleStartButtonPress to restart the test.
            timeoutsRemaining_ = TIMEOUTS_MAX;
            handleStartButtonPress();
        } else {
            // If we were varying frequency, then restore and notify the system of the change.
            if(frequencyIncrement_) {
                // Sent only once the loop ends, after the last stepped test.
                PerRequestEvent request = new PerRequestEvent();
                request.setOp(PerRequestEvent.PerOp.FREQUENCY_FIX);

                // Send an empty frequency array to restore default frequencies.
                request.clearFrequencies();

                sendEvent(request);
            }

            // Done looping, so stop.
            handleLoggingStop();
        }
    }

    /**
     * Writes the serial of whatever LOOP device is already stored; the product id request sent
     * just before is not awaited.
     */
    private void handleLoggingStart()
    {
        if (testWriter_ != null) {
            if (device_ == null) {
                testWriter_.write("Not Found,");
            }
            else {
                testWriter_.write(device_.getDeviceSerialNumber() + ",");
            }
            testWriter_.flush();
        }

        if (logData_)
        {
            // The logger is disabled, its event list is cleared and rebuilt, and only then is it
            // enabled again.
            sendEvent(new PropertyChangeRoutable(this, "__enable__", null, "false",
                    "EventChannelLogger"));

            // Disconnect all the logged events
            sendEvent(new PropertyChangeRoutable(this, "eventToLog", null, null,
                    "EventChannelLogger"));

            for (final EventType type : EVENTS_DESIRED)
            {
                if ((type != EventType.SYSTEM_TICK))
                {
                    sendEvent(new PropertyChangeRoutable(this, "eventToLog", null, type,
                            "EventChannelLogger"));
                }
            }

            for(final EventType type : EVENTS_SUPPLIED) {
                sendEvent(new PropertyChangeRoutable(this, "eventToLog", null, type,
                        "EventChannelLogger"));
            }

            sendEvent(new PropertyChangeRoutable(this, "__enable__", null, "true",
                    "EventChannelLogger"));
        }
    }

    /**
     * Disables the logger only when logData_ is currently true.
     */
    private void handleLoggingStop()
    {
        if (logData_)
        {
            sendEvent(new PropertyChangeRoutable(this, "__enable__", null, "false",
                    "EventChannelLogger"));
        }
    }

    private void managePerTestState(Input_e input, PerResponseEvent event)
    {
        // Any input that does not fit the current state is ignored.
        switch (testState_)
        {
            case IDLE:
                if (input == Input_e.START_BUTTON_PRESS)
                {
                    // Request the product id before starting the test.
                    sendEvent(new ProductIdRequestEvent());

                    // A fresh start resets the timeout budget, loop count and stepped frequency
                    // before the first request.
                    timeoutsRemaining_ = TIMEOUTS_MAX;

                    // Enable logging to file if enabled
                    handleLoggingStart();

                    loopCount_ = loopNum_;
                    frequencyCurrent_ = 1;
                    handleStartButtonPress();
                }
                break;
            case GOING_TO_ALWAYS_ON_MODE:
                if (input == Input_e.ALWAYS_ON_RSP)
                {
                    handleAlwaysOnMsg();
                }
                else if (input == Input_e.TIMEOUT) {
                    // With TIMEOUTS_MAX 10, the first nine timeouts each resend the request, and
                    // the tenth fails the test.
                    timeoutsRemaining_--;
                    if (timeoutsRemaining_ > 0) {
                        handleStartButtonPress();
                    }
                    else {
                        log_.info("Failing test due to timeouts.");
                        // The failure goes through the normal completion path, so it uses up one
                        // loop iteration and publishes a result.
                        PerResponseEvent perFailSpoof = new PerResponseEvent();
                        processPerTestDone(perFailSpoof);
                    }
                }
                break;
            case RUNNING:
                if (input == Input_e.DONE_EVENT)
                {
                    processPerTestDone(event);
                }
                break;
        }
    }

    /**
     * Also used for retries and loop restarts; each call re-sends the request and arms a new
     * 1000-unit timeout.
     */
    private void handleStartButtonPress()
    {
        sendEvent(DM_REQUEST_2);
        testState_ = TestStateEnum.GOING_TO_ALWAYS_ON_MODE;
        updateStatusProperty();
        timeout_ = new TimeoutHandler(1000);
        log_.info("Sending the always on message.");
    }

    /**
     * Pushes a PerRequestEvent left at its defaults, before each new duration and after each
     * finished test.
     */
    private void sendZeroDuration()
    {
        PerRequestEvent event = new PerRequestEvent();
        sendEvent(event);
    }

    private void handleAlwaysOnMsg() {
        // If we should be doing frequency incrementing, create the per request for it now.
        if (frequencyIncrement_) {
            // Every one of the five entries holds the same current frequency.
            byte[] frequencies = new byte[5];

            for (int i=0; i<frequencies.length; i++) {
                frequencies[i] = frequencyCurrent_;
            }

            log_.info("frequencyCurrent_: " + new Integer(frequencyCurrent_).toString());

            // Increment the frequency.
            frequencyCurrent_++;

            // Wrap 83 back to 1.
            if (frequencyCurrent_ > 83) {
                frequencyCurrent_ = 1;
            }

            PerRequestEvent request = new PerRequestEvent();
            request.setOp(PerRequestEvent.PerOp.FREQUENCY_FIX);
            request.setFrequencies(frequencies);
            sendEvent(request);
        }

        // The default request goes out before the one carrying the new duration.
        sendZeroDuration();

        // Run for the duration specified; out-of-range values fall back to 1.
        int frames = (durationSec_ * 125) / 256;
        if (frames < 1 || frames > 1757) {
            frames = 1;
        }
        PerRequestEvent event = new PerRequestEvent();
        // After the range check the value already fits in 16 bits.
        event.setDuration(frames & 0xFFFF);
        sendEvent(event);

        testState_ = TestStateEnum.RUNNING;
        updateStatusProperty();
    }

    /**
     * Events are dropped while unlinked or when null.
     */
    private void sendEvent(Event event)
    {
        if ((eventChannel_ != null) && (event != null))
        {
            eventChannel_.push(event);
        }
    }
}
