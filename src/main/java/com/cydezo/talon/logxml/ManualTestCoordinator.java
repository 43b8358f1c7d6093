package com.cydezo.talon.logxml;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.ManualPositionEvent;
import com.cydezo.cyclone.events.test.TestStatusEvent;
import com.cydezo.cyclone.fsm.TimeOut;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.dodonpa.frs.FrsBaseRecord;
import com.cydezo.dodonpa.frs.FrsManagerCommandEvent;
import com.cydezo.dodonpa.frs.FrsManagerResponseEvent;
import com.cydezo.dodonpa.frs.FrsRecordType;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class responsible for coordinating test start/stop, position start/stop, FRS
 * queries, and flagging the test thread to save.
 * 
 *         FRS queries are used to acquire SCD-Active and DCD data.
 * 
 */
public class ManualTestCoordinator implements PushProcessor, PropertyChangeListener {
    // what events do we need, and what events do we give out?
    private static final Event.EventType[] EVENTS_SUPPLIED = { Event.EventType.MANUAL_TEST, Event.EventType.MANUAL_POSITION, Event.EventType.TEST_STATUS, Event.EventType.FRS_REQ };
    /**
     * The coordinator only reacts to these event types; SYSTEM_TICK drives the query timeout
     * checks in push.
     */
    private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.HID_DEVICE_IDENTIFICATION, Event.EventType.FRS_MANAGER_RSP, Event.EventType.SYSTEM_TICK };

    /**
     * The whole title must match, so only letters, digits and underscore are accepted, and an
     * empty title also passes.
     */
    private static final String TITLE_PATTERN = "[a-zA-Z_0-9]*"; // only accept
                                                                 // title
                                                                 // letters
                                                                 // from this
                                                                 // range

    // what query modes exist?
    private enum QueryMode {
        BEFORE_TEST, AFTER_TEST, NEVER;
    }

    // what states do we exist in?
    private enum State {
        IDLE, // not doing anything
        TESTING, // saving incoming data to XML file
        QUERYING_DEVICE_ID, // asking for device identification data
        QUERYING_SCD_ACTIVE, // asking for rs precedence and SCD_ACTIVE
        QUERYING_DCD // asking for DCD
    }

    /**
     * Restarted at the start of each query step, so the limit applies to each step, not to the
     * whole sequence.
     */
    private final TimeOut timeout_ = new TimeOut(3000); // global timeout for
                                                        // everything except
                                                        // human-prompted
                                                        // operations
    private PushConsumer consumer_ = null;

    private String testTitle_ = ""; // test metadata supplied by the user
    private String equipmentId_ = "";
    private String description_ = "";
    private String positionCommand_ = "";

    private QueryMode queryMode_;
    private State state_ = State.IDLE; // current state of our system

    /**
     * Only set once all three queries finish; a new device query clears it before starting.
     */
    private CalibrationContainer container_ = null; // container that stores
                                                    // device ID, SCD_Active, and
                                                    // DCD

    private CalibrationContainer containerTemp_;

    /**
     * Default constructor for this test coordinator
     * 
     */
    public ManualTestCoordinator() {
        queryMode_ = QueryMode.BEFORE_TEST;
        state_ = State.IDLE;
    }

    @Override
    public void push(Event event) {
        // Nothing is handled while IDLE, so late responses after an error or timeout are dropped.
        if (state_ == State.IDLE) {
            return;
        }

        // any time out event needs to be handled first
        if ((state_ == State.QUERYING_DEVICE_ID || state_ == State.QUERYING_SCD_ACTIVE) && // n.b. - there is
                                                                                            // no timeout on
                                                                                            // the DCD query
                event.getType() == Event.EventType.SYSTEM_TICK && timeout_.isExpired()) {
            // timeout event is always an error.
            sendPropertyChange("Status", "ERROR: Timeout while: " + state_.name());
            state_ = State.IDLE;
            return;
        }

        // handle a series of incoming events for this class:
        switch (event.getType()) {
            case HID_DEVICE_IDENTIFICATION:
                if (state_ == State.QUERYING_DEVICE_ID) {
                    handleDeviceIdEvent((HidDeviceIdentificationEvent) event);
                }
                break;
            case FRS_MANAGER_RSP:
                if (state_ == State.QUERYING_SCD_ACTIVE) {
                    handleScdFrsResponse((FrsManagerResponseEvent) event);
                } else if (state_ == State.QUERYING_DCD) {
                    handleDcdFrsResponse((FrsManagerResponseEvent) event);
                }
                break;
            default:
                // no other events.
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // has the user clicked on the start/stop button for the test state?
        if (evt.getPropertyName().equals("Activate Test")) {
            String value = (String) evt.getNewValue();
            // Any value other than "true", including "false", stops the test.
            if (value.equalsIgnoreCase("true")) {
                sendTestUpdate(TestStatusEvent.Status.Start);
            } else {
                sendTestUpdate(TestStatusEvent.Status.Stop);
            }
        }
        else if (evt.getPropertyName().equals("Test Title")) {
            // has the user updated the test title? validate that its
            // acceptable.
            String value = (String) evt.getNewValue();
            if (value.matches(TITLE_PATTERN)) {
                testTitle_ = value;
                sendPropertyChange("Status", "Title updated.");
            } else {
                sendPropertyChange("Status", "ERROR: Invalid test title");
            }
        }
        else if (evt.getPropertyName().equals("Equipment ID")) {
            // has the user updated the equipment ID? Just save what you get.
            equipmentId_ = (String) evt.getNewValue();
        }
        else if (evt.getPropertyName().equals("Test Description")) {
            description_ = (String) evt.getNewValue();
        }
        else if (evt.getPropertyName().equals("Position Command")) {
            positionCommand_ = (String) evt.getNewValue();
        }
        else if (evt.getPropertyName().equals("Activate SDA Logging For Position")) {
            // has the user clicked the start or stop button for Position mode?
            String value = (String) evt.getNewValue();
            if (value.equalsIgnoreCase("true")) {
                startPosition();
            } else {
                stopPosition();
            }
        }
        else if (evt.getPropertyName().equals("Query Mode")) {
            String value = (String) evt.getNewValue();
            // Unknown values leave the current query mode unchanged.
            if (value.equals("Before test")) {
                queryMode_ = QueryMode.BEFORE_TEST;
            } else if (value.equals("After test")) {
                queryMode_ = QueryMode.AFTER_TEST;
            } else if (value.equals("Allow No Query")) {
                queryMode_ = QueryMode.NEVER;
            }
        }
        else if (evt.getPropertyName().equals("Activate XML Handler")) {
            String value = (String) evt.getNewValue();
            if (value.equalsIgnoreCase("true")) {
                xmlLogger(true);
            } else {
                xmlLogger(false);
            }
        }
        else if (evt.getPropertyName().equals("Query Device ID")) {
            // In AFTER_TEST mode this request is ignored. It is also ignored unless IDLE, so a
            // query never overlaps a running test or another query.
            if (queryMode_ == QueryMode.BEFORE_TEST || queryMode_ == QueryMode.NEVER) {
                if (state_ == State.IDLE) {
                    queryDeviceId(); // the query appends the device ID to the
                                     // container
                }
            }
        }
        
        // handles actually going into a test mode.
        else if (evt.getPropertyName().equals("Start/Stop")) {
            String value = (String) evt.getNewValue();
            changeTestState(value);
        }
    }
    
    /**
     * Function that ask for FRS information based on the HIDevent that was received. 
     * @param event - device id information, but its read in a loop format.
     */
    private void handleDeviceIdEvent(HidDeviceIdentificationEvent event) {
        // we have to confirm that this device event is, in fact, something on the loop, if its not then
        // it is ignored.
        XmlDeviceIdentification eventId = new XmlDeviceIdentification(event.getDeviceId());
        if (!eventId.isLoop()) {
            return;
        }
        
        // generate a bare bones container and import Device ID values.
        XmlDeviceIdentification genericId = new XmlDeviceIdentification(XmlProperty.ALL_ACTIVE_PROPERTY_TAGS);
        genericId.importProperties(eventId);
        containerTemp_.setDevice(genericId);
        
        queryScdActive();
        
    }

    /**
     * Last query step; there is no timeout on it. When it succeeds, or the device has no DCD
     * record, the collected container becomes container_.
     */
    private void handleDcdFrsResponse(FrsManagerResponseEvent response) {
        // progress responses are ignored; only the completed action is handled.
        if (response.isProgressAction()) {
            return;
        }
        if (!response.isValid()) {
            state_ = State.IDLE;
            containerTemp_ = null;
            sendPropertyChange("Status", "ERROR: Error querying dynamic calibration data.");
            return;
        }
        FrsBaseRecord calibration = response.getRecord();
        if (calibration == null) {
            sendPropertyChange("Status", "Warning: device has no calibration record.");
        } else {
            byte[] data = calibration.getDataByte();
            // convert the record bytes to a calibration string; null means the
            // record length is invalid.
            String calibrationFile = parseCalibrationByteArray(data);
            if (calibrationFile == null) {
                sendPropertyChange("Status", "ERROR: Invalid DCD record.");
                containerTemp_ = null;
                state_ = State.IDLE;
                return;
            }
            // Updates the result created by the SCD_Active step, or a new one when the device had
            // no SCD_Active record.
            CalibrationResult result = containerTemp_.getCalibrationResult();
            if (result == null) {
                result = new CalibrationResult();
            }

            // validated, so now we update the calibration
            try {
                result.setDynamicCalibrationFile(calibrationFile);
            } catch (InvalidCalibrationException ice) {
                sendPropertyChange("Status", "ERROR: Invalid DCD record.");
                containerTemp_ = null;
                state_ = State.IDLE;
                return;
            }

            // update the result in the container
            containerTemp_.setCalibrationResult(result);
        }
        // we are done with our queries!
        container_ = containerTemp_;

        state_ = State.IDLE;
        sendPropertyChange("Status", "Device ID update successful: ready to begin test.");
    }

    /**
     * Second query step. A missing record only gives a warning, and the chain still goes on to
     * DCD.
     */
    private void handleScdFrsResponse(FrsManagerResponseEvent response) {
        // progress responses are ignored; only the completed action is handled.
        if (response.isProgressAction()) {
            return;
        }
        if (!response.isValid()) {
            state_ = State.IDLE;
            containerTemp_ = null;
            sendPropertyChange("Status", "ERROR: Error querying SCD_Active calibration record.");
            return;
        }
        FrsBaseRecord calibration = response.getRecord();
        if (calibration == null) {
            sendPropertyChange("Status", "Warning: device has no calibration record.");
        } else {
            byte[] data = calibration.getDataByte();
            // convert the record bytes to a calibration string; null means the
            // record length is invalid.
            String calibrationFile = parseCalibrationByteArray(data);
            if (calibrationFile == null) {
                sendPropertyChange("Status", "ERROR: Invalid SCD_Active calibration record.");
                containerTemp_ = null;
                state_ = State.IDLE;
                return;
            }
            CalibrationResult result = new CalibrationResult();
            // validated, so now we update the calibration stored in the Container
            // object.

            try {
                result.setCalibrationFile(calibrationFile);
            } catch (InvalidCalibrationException ice) {
                sendPropertyChange("Status", "ERROR: Invalid SCD_Active calibration record.");
                containerTemp_ = null;
                state_ = State.IDLE;
                return;
            }

            containerTemp_.setCalibrationResult(result);

            // Grab the rs sensor, thats when we can grab the scratch data to determine the
            // rs-ehnance Mode
            CalibrationSensor rs = result.sensorGet("rs");
            if (rs != null) {
                // check if scratch data is empty
                if (rs.getScratch() != null) {
                    // grab rs-enhance mode.
                    double[] scratch = rs.getScratch();
                    // Index 1 of the rs scratch data selects the axis; the array needs at least
                    // two entries. Values other than 1, 2 or 3 leave every rotational sensor
                    // property unchanged.
                    double gen2Flag = scratch[1];
                    
                    // based off of the active axis, append  --none-- to that property name
                    if (gen2Flag == 1) {
                        containerTemp_.getDevice().setSingleProperty(XmlProperty.ROTATIONAL_SENSOR_X.getName(), "--none--");
                    } else if (gen2Flag == 2) {
                        containerTemp_.getDevice().setSingleProperty(XmlProperty.ROTATIONAL_SENSOR_Y.getName(), "--none--");
                    } else if (gen2Flag == 3) {
                        containerTemp_.getDevice().setSingleProperty(XmlProperty.ROTATIONAL_SENSOR_Z.getName(), "--none--");
                    }
                }
            } 
        }
        
        // send a query to get the DCD information.
        queryDcd();
    }

    /**
     * The order of the three calls matters. On start, the XML handler moves the state to TESTING,
     * and only then do the test and position starts pass their non-IDLE checks. On stop, the XML
     * handler returns to IDLE first; the stop events are not blocked by IDLE.
     */
    private void changeTestState(String state) {
        // if testing is initiated, disable all other buttons.
        if (state.equals("true")) {
            // change all buttons to appropriate value
            changeAllButtons(state);
            
            // if state is idle, then allow other inputs
            if (state_ == State.IDLE) {
                // change state flag for each button.
                propertyChange(new PropertyChangeEvent(this, "Activate XML Handler", null, state));
                propertyChange(new PropertyChangeEvent(this, "Activate Test", null, state));
                propertyChange(new PropertyChangeEvent(this, "Activate SDA Logging For Position", null, state));
            } else {
                // The coordinator is busy querying or testing, so the buttons are reset to off.
                changeAllButtons("false");
            }
        } else if (state.equals("false")) {
            // if testing is stopped, disable all other buttons.
            changeAllButtons(state);
            // if a test is running, we need to enable any stop method.
            if (state_ == State.TESTING) {
                // change state flag for each button.
                propertyChange(new PropertyChangeEvent(this, "Activate XML Handler", null, state));
                propertyChange(new PropertyChangeEvent(this, "Activate Test", null, state));
                propertyChange(new PropertyChangeEvent(this, "Activate SDA Logging For Position", null, state));
            }
        }
    }
    
    private void changeAllButtons(String state) {
        sendPropertyChange("Start/Stop", state);
        sendPropertyChange("Activate XML Handler", state);
        sendPropertyChange("Activate Test", state);
        sendPropertyChange("Activate SDA Logging For Position", state);
    }

    /**
     * Start is dropped while IDLE. Stop is always sent.
     */
    private void sendTestUpdate(TestStatusEvent.Status status) {
        // if we are idle, do not start.
        if ((state_ == State.IDLE) && (status == TestStatusEvent.Status.Start)) {
            return;
        }
        TestStatusEvent ev = new TestStatusEvent(status, TestStatusEvent.TestType.manual, testTitle_, equipmentId_, description_);
        sendEvent(ev);
    }

    /**
     * Starting requires IDLE. In BEFORE_TEST mode a queried container is also required. In
     * AFTER_TEST mode the start event carries no container.
     */
    private void xmlLogger(boolean enable) {
        if (enable) {
            // is the state IDLE? if it isnt, we have an issue.
            if (state_ != State.IDLE) {
                sendPropertyChange("Status", "Error: test coordinator is busy.");
                sendPropertyChange("Start/Stop", "false");
                // Re-enters changeTestState with "false". Because the state is not TESTING, this
                // only resets the buttons.
                propertyChange(new PropertyChangeEvent(this, "Start/Stop", null, "false"));
                return;
            }

            // get command
            ManualTestEvent start = new ManualTestEvent(ManualTestEvent.Subtype.TEST_START);

            // what query mode are we operating under?
            switch (queryMode_) {
                case BEFORE_TEST:
                    // we check if the container is null, and quit if it is.
                    if (container_ == null) {
                        sendPropertyChange("Status", "Error: Device ID was not queried prior to test.");
                        propertyChange(new PropertyChangeEvent(this, "Start/Stop", null, "false"));
                        sendPropertyChange("Start/Stop", "false");
                        return;
                    }
                    // set container in test event, container should be valid
                    // since device ID is blocked by the start/stop until the
                    // query is complete.
                    start.setCalibrationContainer(container_);
                    break;
                case NEVER:
                    // set container in test event
                    if (container_ != null) {
                        start.setCalibrationContainer(container_);
                    }
                    else {
                        // In NEVER mode with no query, a bare container is made and kept in
                        // container_, so later tests reuse it.
                        container_ = new CalibrationContainer();
                        container_.setDevice(new XmlDeviceIdentification(XmlProperty.ALL_ACTIVE_PROPERTY_TAGS));
                        container_.getDevice().setDeviceClass(2);
                        start.setCalibrationContainer(container_);
                    }
                    break;
                default:
                    break;
            }
            start.setXmlTitle(testTitle_);
            state_ = State.TESTING;
            sendPropertyChange("Status", "Test in progress...");
            sendEvent(start);
        } else { // stop
            // Stop is only acted on while TESTING. A stop request in a query state does not
            // interrupt the query.
            if (state_ != State.TESTING) {
                // if we're not in testing mode, we should already be in idle.
                return;
            }

            // make a end event
            ManualTestEvent end = new ManualTestEvent(ManualTestEvent.Subtype.TEST_END);

            // clear test title
            testTitle_ = "";
            sendPropertyChange("Test Title", "");

            // what query mode are we operating under?
            switch (queryMode_) {
                case AFTER_TEST: // handled like every other mode
                default:
                    // send end test signal
                    sendPropertyChange("Status", "Test completed!");
                    state_ = State.IDLE;
                    sendEvent(end);
            }
        }
    }

    /**
     * Clears container_ first, so a query that fails or times out leaves no container. A
     * BEFORE_TEST start then refuses to run.
     */
    private void queryDeviceId() {
        timeout_.restart();
        state_ = State.QUERYING_DEVICE_ID;
        containerTemp_ = new CalibrationContainer();
        container_ = null;
        sendEvent(new ProductIdRequestEvent());
    }

    private void queryScdActive() {
        timeout_.restart();
        state_ = State.QUERYING_SCD_ACTIVE;
        FrsManagerCommandEvent request = new FrsManagerCommandEvent(FrsTargetDevice.LOOP, FrsRecordType.SCD_ACTIVE);
        sendEvent(request);
    }

    private void queryDcd() {
        timeout_.restart();
        state_ = State.QUERYING_DCD;
        FrsManagerCommandEvent request = new FrsManagerCommandEvent(FrsTargetDevice.LOOP, FrsRecordType.DCD);
        sendEvent(request);
    }

    /**
     * Ignored while IDLE. Stop, by contrast, is always sent.
     */
    private void startPosition() {
        if (state_ == State.IDLE) {
            return;
        }
        ManualPositionEvent ev = new ManualPositionEvent(true, positionCommand_);
        sendEvent(ev);
    }

    private void stopPosition() {
        ManualPositionEvent ev = new ManualPositionEvent(false, positionCommand_);
        sendEvent(ev);
    }

    /**
     * Linking resets to IDLE, which abandons any query or test that was in progress.
     */
    @Override
    public void link(PushConsumer consumer) {
        consumer_ = consumer;
        state_ = State.IDLE;
        container_ = null;
    }

    @Override
    public void unlink() {
        sendPropertyChange("Status", "");
        consumer_ = null;
        container_ = null;
        containerTemp_ = null;
    }

    /**
     * Send consumer the given event. Very little error checking.
     * 
     * @param event
     *            the event to push to consumer
     */
    private void sendEvent(Event event) {
        if (consumer_ != null) {
            consumer_.push(event);
        }
    }

    /**
     * Send consumer a PropertyChangeRoutable. Used to communicate "Status"
     * messages to the user.
     * 
     * @param name
     *            the name of the property
     * @param value
     *            the value of the property
     */
    private void sendPropertyChange(String name, Object value) {
        if (consumer_ != null) {
            consumer_.push(new PropertyChangeRoutable(this, name, null, value));
        }
    }

    @Override
    public Event.EventType[] getEventsDesired() {
        return EVENTS_DESIRED;
    }

    @Override
    public Event.EventType[] getEventsSupplied() {
        return EVENTS_SUPPLIED;
    }
    
    /**
     * Converts record bytes into a comma separated hex string, four bytes at a
     * time. Returns null unless the data is a non-empty multiple of four bytes.
     */
    private String parseCalibrationByteArray(byte[] data) {
        String s = "";
        int cnt = 0;
        int num = 0;
        for (int i = 0; i < data.length; i++) {
            // A group is only written when the next byte arrives or after the loop ends, so the
            // trailing comma is left off the final group.
            if (cnt == 4) {
                s += Integer.toHexString((num >> 24) & 0xff) + ",";
                s += Integer.toHexString((num >> 16) & 0xff) + ",";
                s += Integer.toHexString((num >> 8) & 0xff) + ",";
                s += Integer.toHexString((num >> 0) & 0xff) + ",";
                cnt = 0;
                num = 0;
            }

            byte cur2Bytes = data[i];
            cur2Bytes = (byte) ((cur2Bytes & 0xff) | (((cur2Bytes - cur2Bytes & 0xff) >> 4)));
            // Packs the byte big-endian into num; cnt 0 lands in the top byte.
            num |= (cur2Bytes & 0xff) << (8 * (3 - cnt));
            cnt++;
        }

        if (cnt == 4) {
            s += Integer.toHexString((num >> 24) & 0xff) + ",";
            s += Integer.toHexString((num >> 16) & 0xff) + ",";
            s += Integer.toHexString((num >> 8) & 0xff) + ",";
            s += Integer.toHexString((num >> 0) & 0xff);
         } else {
             s = null;
         }
        return s;
    }
}
