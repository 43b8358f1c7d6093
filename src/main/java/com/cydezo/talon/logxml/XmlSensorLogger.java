package com.cydezo.talon.logxml;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.FinalSystemTestUiEvent;
import com.cydezo.cyclone.events.FreespaceDeviceConfigEvent;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.LgRemoteDataEvent;
import com.cydezo.cyclone.events.ManualPositionEventInterface;
import com.cydezo.cyclone.events.sensor.SensorEvent;
import com.cydezo.cyclone.events.test.PositionEventInterface;
import com.cydezo.cyclone.events.test.TestStatusEvent;
import com.cydezo.cyclone.router.PropertyChangeGlobalEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This can be used to log Sensor data to a logfile in XML data format. It
 * consumes, among others, the following event types:
 * <ul>
 * <li>SensorEvent</li>
 * <li>TestStatusEvent</li>
 * <li>PositionEventInterface</li>
 * <li>HidDeviceIdentificationEvent</li>
 * </ul>
 * and generates the following data:
 * <ul>
 * <li> "xmlFilename" - sent as a PropertyChangeGlobalEvent every time a file
 * is opened.
 * </ul>
 */
public class XmlSensorLogger implements PushProcessor, PropertyChangeListener {

    /** The property sent out when the xml filename changes */
    public static final String PROPERTY_XML_FILENAME = "xmlFilename";
    /**
     * The property received to change decimation of the log. It should be a
     * string form of an integer of sensor packets
     */
    public static final String PROPERTY_DECIMATION = XmlSensorLogger.class.getName() + "_DECIMATION";
    /**
     * The event types that this class is expecting.
     */
    private static final Event.EventType[] EVENTS_DESIRED = new Event.EventType[]{
        Event.EventType.SENSOR,
        Event.EventType.TEST_STATUS,
        Event.EventType.MANUAL_POSITION,
        Event.EventType.TEST_POSITION,
        Event.EventType.HID_DEVICE_IDENTIFICATION,
        Event.EventType.FREESPACE_DEVICE_CONFIG,
        Event.EventType.MANUAL_TEST,
        Event.EventType.LG_REMOTE_DATA,
        Event.EventType.FINAL_SYSTEM_TEST_UI
    };
    /**
     * The list of objects delivered by this class.
     */
    private static final Event.EventType[] EVENTS_SUPPLIED = new Event.EventType[]{
        Event.EventType.PROPERTY_CHANGE_ROUTABLE,
        Event.EventType.PROPERTY_CHANGE_GLOBAL_EVENT
    };
    /**
     * The level values are also the indexes into XML_ORDER, so popLevels can find the element name
     * to close at each level. Root (0) has no element of its own.
     */
    private static final int XML_LEVEL_ROOT = 0;
    private static final int XML_LEVEL_BASE = 1;
    private static final int XML_LEVEL_TEST = 2;
    private static final int XML_LEVEL_POSITION = 3;
    private static final String XML_ORDER[] = new String[]{
        "",
        "HillcrestSensorFile",
        "test",
        "position"
    };
    /**
     * The logger for this class.
     */
    private static Logger log_ = Logger.getLogger(XmlSensorLogger.class.getName());

    /**
     * Generate a filename from serialNumber, id, and xmlTitle
     *
     * @param serialNumber The serial number from the device
     * @param id The file id
     * @param xmlTitle The title from the XML data file
     * @return The filename
     */
    private static String createFilename(String serialNumber, int id, String xmlTitle) {
        StringBuffer fname = new StringBuffer();

        // A null serial, or one of ten zeros, adds no serial part and no underscore. The name then
        // starts with the timestamp.
        if ((serialNumber != null) && !serialNumber.equals("0000000000")) {
            DecimalFormat numberFormatSn = new DecimalFormat("0000000000");
            try {
                // A numeric serial is parsed and padded back to ten digits, so "12345" becomes
                // "0000012345". A serial that is not numeric goes into the name unchanged.
                fname.append(numberFormatSn.format(Long.parseLong(serialNumber)));
            } catch (NumberFormatException ex) {
                // Somehow the serial number is not an integer.  Just use it as
                // the full filename
                fname.append(serialNumber);
            }
            fname.append("_");
        }

        // The "kk" pattern gives the hour as 1 to 24, not 0 to 23.
        DateFormat format = new SimpleDateFormat("yyyyMMdd-kkmmss");
        fname.append(format.format(new Date()));

        DecimalFormat numberFormatId = new DecimalFormat("000");

        // The id is padded to three digits, so 7 becomes "_007". A negative id adds no id part.
        if (id >= 0) {
            fname.append("_");
            fname.append(numberFormatId.format(id));
        }

        // An empty or null title adds nothing. Otherwise the title is copied into the file name as
        // it stands.
        if ((xmlTitle != null) && !xmlTitle.equals("")) {
            fname.append("_");
            fname.append(xmlTitle);
        }

        fname.append(".xml");

        return fname.toString();
    }

    /**
     * The device identification.
     */
    private XmlDeviceIdentification device_ = new XmlDeviceIdentification();

    /**
     * Factory configuration from the last calibration run.
     */
    private CalibrationResult calibrationResult_ = null;

    // Whether buttons and scrollwheel events should be logged
    private boolean logButtonsScrollWheel_ = false;

    /**
     * Whether this log file is for a manual test.
     */
    private boolean isManualTestLogger_ = false;

    /**
     * The stream to which we put the logged data
     */
    private PrintWriter outputStream_;
    /**
     * The filename that is in use now
     */
    private String filename_ = null;
    /**
     * The title of the test as described in XML
     */
    private String xmlTitle_ = null;
    /**
     * The title of the test as described in the control window
     */
    private String testTitle_ = "";
    /**
     * The description of the test as described in the control window
     */
    private String description_ = "";
    /**
     * The equipment id of the test as described in the control window
     */
    private String equipmentId_ = "";
    /**
     * The position ID
     */
    private int positionId_ = 0;

    /**
     * The SAX handler to this class
     */
    private TransformerHandler handler_ = null;

    /**
     * which level of XML we are at
     */
    private int xmlLevel_ = XML_LEVEL_ROOT;

    /**
     * The underlying event channel.
     */
    private PushConsumer eventChannel_;

    /**
     * The directory in which to place the output file - if null then a default
     * based upon the current working directory will be used.
     */
    private String outputDir_ = null;

    /**
     * Decimate by every factor of 'n'
     */
    private int decimationFactor_ = 1;
    /**
     * The counter used to know when to decimate out
     */
    private int decimationCounter_ = 0;

    /**
     * Simple constructor
     */
    public XmlSensorLogger() {
    }

    /**
     * Start logging to a file - we construct the string from various pieces of
     * information first
     *
     * @return Whether the logging started or not
     */
    public boolean startLogging() {
        // If there's already an outputStream, wack previous logfile and its metadata
        if (outputStream_ != null) {
            // Closes any open elements and the root of the current file before a new file is
            // picked, so the old file ends as a complete document.
            stopLogging();
        }

        // create a pretty useful filename for what logging is beginning, try to
        // find an available one starting with zero
        String serialNumber = device_.getDeviceSerialNumber();

        // Set up the data directory for the first time we get called - the outputDir_
        // might get set after the constructor is called.
        if (outputDir_ == null) {
            // With no output directory set, files go to an "xmldata" directory beside the current
            // working directory, that is, inside its parent. Once chosen, the directory is kept
            // for later files until "outDir" replaces it.
            File curDir = new File(System.getProperty("user.dir"));
            File parentDir = curDir.getParentFile();
            File dataDir = new File(parentDir.getAbsolutePath() + File.separator + "xmldata");
            if (!dataDir.exists()) {
                dataDir.mkdir();
            }
            outputDir_ = dataDir.getAbsolutePath();
        }

        File dataFile;
        // Tries ids 0, 1, 2, ... until a name is found that does not exist yet. The loop only ends
        // on a free name, so an existing log is never overwritten. The timestamp in the name
        // changes every second, so usually id 0 is already free.
        for (int i = 0;; i++) {
            filename_ = createFilename(serialNumber, i, xmlTitle_);
            filename_ = outputDir_ + File.separator + filename_;

            dataFile = new File(filename_);
            if (!dataFile.exists()) {
                break;
            }
        }

        // try to open the datafile
        try {
            // Opening a FileOutputStream creates the file, which is why the name had to be checked
            // as unused first.
            outputStream_ = new PrintWriter(new OutputStreamWriter(new FileOutputStream(dataFile), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            log_.severe("Could not open file: " + filename_ + "\n" + e.getMessage());
            sendPropertyChange("status", "Could not open: " + filename_);
            // On failure the filename is cleared and outputStream_ stays null, so the sensor and
            // data handlers ignore events until a file opens.
            filename_ = null;
            return false;
        }

        // send out the filename
        sendEvent(new PropertyChangeGlobalEvent(this, PROPERTY_XML_FILENAME, null, filename_));
        sendPropertyChange("status", "Log to " + filename_);

        // now set up the SAX handling
        return initializeSaxStream(device_, serialNumber);
    }

    /**
     * Sets up the SAX stream and writes the document header, device
     * properties and calibration result.
     *
     * @param device The device this records
     * @param serialNumber The serial number of the {@link #device_}.
     * @return Whether the XML stream was initialized
     */
    private boolean initializeSaxStream(XmlDeviceIdentification device, String serialNumber) {
        StreamResult streamResult = new StreamResult(outputStream_);
        SAXTransformerFactory tf = (SAXTransformerFactory) TransformerFactory.newInstance();

        try {
            handler_ = tf.newTransformerHandler();
        } catch (TransformerConfigurationException e) {
            // opening of the xml stream unsuccessful, close and null out the output
            // stream
            outputStream_.close();
            // A null stream marks the logger as not logging, so later events are dropped rather
            // than written to a broken file.
            outputStream_ = null;
            log_.severe("TransformerHandler could not be opened");
            return false;
        }

        Transformer serializer = handler_.getTransformer();
        serializer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "HillcrestSensorFile.dtd");
        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        serializer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");
        serializer.getOutputProperties().list(System.out);

        handler_.setResult(streamResult);
        AttributesImpl atts = new AttributesImpl();

        String fileComment
                = "\n"
                + "    HLSM factory configuration file format\n"
                + "    Copyright 2006, Sample Devices, Inc.  All rights reserved.\n"
                + "    SAMPLE DEVICES PROPRIETARY/CONFIDENTIAL.\n";

        try {
            handler_.startDocument();
            handler_.comment(fileComment.toCharArray(), 0, fileComment.length());

            atts.clear();

            // File format version and creation timestamp
            atts.addAttribute("", "", "version", "CDATA", "1.0");
            atts.addAttribute("", "", "timestamp", "CDATA", createTimestamp());
            handler_.startElement("", "", "HillcrestSensorFile", atts);
            // From here on the root element is open. Any later stop pops down to XML_LEVEL_ROOT
            // and closes it.
            xmlLevel_ = XML_LEVEL_BASE;

            // Add all active properties that have a value
            XmlProperty activeTags[] = XmlProperty.ALL_ACTIVE_PROPERTY_TAGS;
            // Active properties are written first, in the order of the ALL_ACTIVE_PROPERTY_TAGS
            // array. Tags with no value on the device are left out.
            for (XmlProperty tag : activeTags) {
                String value = device.getSinglePropertyValue(tag.getName());
                if (value != null) {
                    // There was a value in the device!
                    addProperty(tag.getName(), value);
                }
            }

            // Add all non-active properties
            Enumeration<String> keys = device.getRawPropertyMap().keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                String value = device.getSinglePropertyValue(key);
                // Active keys are skipped here because they were already written above, so no
                // property appears twice.
                if (value != null && !CalibrationContainer.isActiveProperty(key)) {
                    addProperty(key, value);
                }
            }

            // Calibration data is only written if a manual test start supplied a container before
            // this file was opened.
            if (calibrationResult_ != null) {
                calibrationResult_.xmlSave(handler_);
            }
        } catch (SAXException e) {
            log_.severe("SAX exception");
            return false;
        }
        // The header is flushed at once, so it reaches the file even if the program stops before
        // the next write.
        outputStream_.flush();
        return true;
    }

    /**
     * Pop the XML level to this expected level. We track the level because on
     * an abnormal termination it allows us to clean up the XML after a crash.
     *
     * @param level The XML level we should be at
     */
    private void popLevels(int level) {
        if (level < 0 || level > XML_LEVEL_POSITION) {
            log_.warning("Invalid level: " + level);
            return;
        }

        // Closes every open element from the current level down to, but not including, the target
        // level. For example, going from position (3) to base (1) closes "position" and then
        // "test". A position gets an "endtime" child just before it is closed. A SAX error is
        // logged and the next level is still tried, so the element nesting keeps going down.
        for (int i = xmlLevel_; i > level; --i) {
            try {
                if (i == XML_LEVEL_POSITION) {
                    // Create the end time timestamp
                    AttributesImpl atts = new AttributesImpl();
                    atts.addAttribute("", "", "timestamp", "CDATA", createTimestamp());
                    handler_.startElement("", "", "endtime", atts);
                    handler_.endElement("", "", "endtime");
                }
                handler_.endElement("", "", XML_ORDER[i]);
            } catch (SAXException e) {
                log_.severe("SAX error popping level " + i + "\n" + e.getMessage());
            }
            xmlLevel_ = level;
        }
    }

    /**
     * Stop logging and close the log file
     */
    public void stopLogging() {
        // Popping to root also closes the root element, which is needed before endDocument.
        popLevels(XML_LEVEL_ROOT);

        // End the document
        if (handler_ != null) {
            try {
                handler_.endDocument();
            } catch (SAXException e) {
                log_.severe("Could not end document\n" + e.getMessage());
            }
        }
        // Close the output stream
        if (outputStream_ != null) {
            outputStream_.close();
        }
        // The stream is set to null after closing, so a second stopLogging does not close it
        // again.
        outputStream_ = null;
        // The title is cleared so the next file name does not carry the previous manual test's
        // title.
        xmlTitle_ = null;
    }

    /**
     * Add a property to the currently open XML file
     *
     * @param name The property name
     * @param value The property value
     */
    private void addProperty(String name, String value) {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "", "name", "CDATA", name);
        atts.addAttribute("", "", "value", "CDATA", value);
        try {
            handler_.startElement("", "", "property", atts);
            handler_.endElement("", "", "property");
        } catch (SAXException e) {
            log_.severe("Could not create property: " + name + "=" + value + "\n" + e.getMessage());
        }
    }

    /**
     * Create a timestamp from the current time
     *
     * @return The timestamp
     */
    private String createTimestamp() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
        return format.format(new Date());
    }

    @Override
    public Event.EventType[] getEventsDesired() {
        return EVENTS_DESIRED;
    }

    @Override
    public synchronized void push(Event event) {
        Event.EventType type = event.getType();

        // Event types not listed here are ignored.
        switch (type) {
            case TEST_POSITION:
                handlePositionEvent((PositionEventInterface) event, false);
                break;

            case MANUAL_POSITION:
                handlePositionEvent((PositionEventInterface) event, true);
                break;

            case TEST_STATUS:
                handleTestStatusEvent((TestStatusEvent) event);
                break;

            case MANUAL_TEST:
                handleManualTestEvent((ManualTestEvent) event);
                break;

            case FREESPACE_DEVICE_CONFIG:
                setDeviceConfig((FreespaceDeviceConfigEvent) event);
                break;

            case HID_DEVICE_IDENTIFICATION: {
                DeviceIdentification deviceId
                        = ((HidDeviceIdentificationEvent) event).getDeviceId();

                setDevice(new XmlDeviceIdentification(deviceId));
                break;
            }

            case SENSOR:
                handleSensorEvent((SensorEvent) event);
                break;

            case LG_REMOTE_DATA:
                handleLgDataEvent((LgRemoteDataEvent) event);
                break;

            case FINAL_SYSTEM_TEST_UI:
                handleFinalSystemTestUiEvent((FinalSystemTestUiEvent) event);
                break;

        }
    }

    /**
     * Set the device
     *
     * @param id The device
     */
    public void setDevice(XmlDeviceIdentification id) {
        if (id == null) {
            return;
        }

        // Only devices of class LOOP change the logged properties. Other identification events are
        // dropped.
        if (id.getDeviceClass() != DeviceIdentification.DEVICE_CLASS.LOOP) {
            return;
        }

        device_.importProperties(id);
    }

    /**
     * Set the device configuration.
     *
     * @param event The event containing the configuration properties
     */
    private void setDeviceConfig(FreespaceDeviceConfigEvent event) {
        Map<String, String> config = event.getProperties();
        for (String property : config.keySet()) {
            device_.setSingleProperty(property, config.get(property));
        }
    }

    /**
     * Send a property change message out
     *
     * @param name The name of the property to change
     * @param value The new value of the property
     */
    public void sendPropertyChange(String name, String value) {
        sendEvent(new PropertyChangeRoutable(this, name, null, value));
    }

    /**
     * Send an event
     *
     * @param event The event to send
     */
    public void sendEvent(Event event) {
        if (eventChannel_ != null) {
            eventChannel_.push(event);
        }
    }

    /**
     * Handle any of the sensor events
     *
     * @param event The sensor event
     */
    private void handleSensorEvent(SensorEvent event) {
        if (outputStream_ == null) {
            return;
        }

        // Increment the decimation counter, and check to see if we should decimate
        decimationCounter_ = (decimationCounter_ + 1) % decimationFactor_;
        // The counter runs modulo the factor. With a factor of 3 it goes 1, 2, 0, 1, 2, 0, so only
        // every third sensor event is written. With a factor of 1 it stays at 0 and every event is
        // written.
        if (decimationCounter_ != 0) {
            // we are decimating
            return;
        }

        // Data is only written inside an open position element. Between positions it is discarded.
        if (xmlLevel_ >= XML_LEVEL_POSITION) {
            event.toXmlSax(handler_, logButtonsScrollWheel_);
            outputStream_.flush();
        }
    }

    private void handleLgDataEvent(LgRemoteDataEvent event) {
        if (outputStream_ == null) {
            return;
        }

        if (xmlLevel_ >= XML_LEVEL_POSITION) {
            event.toXmlSax(handler_);
            outputStream_.flush();
        }
    }

    private void handleFinalSystemTestUiEvent(FinalSystemTestUiEvent event) {
        if (outputStream_ == null) {
            return;
        }

        if (xmlLevel_ >= XML_LEVEL_POSITION) {
            event.toXmlSax(handler_);
            outputStream_.flush();
        }
    }

    /**
     * Handles all manual test events.
     *
     * @param event The event to handle
     */
    private void handleManualTestEvent(ManualTestEvent event) {
        ManualTestEvent.Subtype subtype = event.getSubtype();

        if (subtype == ManualTestEvent.Subtype.TEST_START) {
            if (event.getCalibrationContainer() != null) {
                CalibrationContainer container = event.getCalibrationContainer();
                // The calibration result and device are stored before startLogging, because
                // startLogging writes both into the file header.
                calibrationResult_ = container.getCalibrationResult();
                setDevice(container.getDevice());
            }

            // The title must be set before startLogging, because it becomes part of the file name.
            xmlTitle_ = event.getXmlTitle();
            startLogging();

        } else if (subtype == ManualTestEvent.Subtype.TEST_END) {
            stopLogging();

        }
    }

    /**
     * Start or stop the test as necessary
     *
     * @param event The test status event
     */
    private void handleTestStatusEvent(TestStatusEvent event) {
        // manual tests are handled differently
        if (isManualTestLogger_) {
            // A manual test logger starts and stops files through MANUAL_TEST events, so test
            // status events do not touch it.
            return;
        }

        // Set up our test title values whether we actually
        // start a test or not
        testTitle_ = event.getTestTitle();
        equipmentId_ = event.getEquipmentId();
        description_ = event.getDescription();

        if (event.getTestStatus() == TestStatusEvent.Status.Start) {
            startTest(event.getTestType().toString());
        } else if (event.getTestStatus() == TestStatusEvent.Status.Stop) {
            stopTest();
        }
    }

    /**
     * Start or end a position
     *
     * @param event The event
     * @param isManual Whether or not the position is from a manual or test
     * event
     */
    private void handlePositionEvent(PositionEventInterface event, boolean isManual) {
        // A manual test logger only handles manual positions; ignore all others.
        if (isManualTestLogger_ && !(event instanceof ManualPositionEventInterface)) {
            // Test-driven positions are ignored by a manual logger, so only manual positions can
            // open or close position elements in its file.
            return;
        }

        if (event.isStart()) {
            startPosition(event.getPosition());
        } else {
            stopPosition();
        }
    }

    @Override
    public void link(PushConsumer consumer) {
        eventChannel_ = consumer;
    }

    @Override
    public void unlink() {
        // Closes the file properly before the channel goes away, because no more events will
        // arrive to end it.
        stopLogging();
        eventChannel_ = null;
        calibrationResult_ = null;
    }

    /**
     * Called at the start of a new position command
     *
     * @param commandType The command
     */
    private void startPosition(String commandType) {
        if (outputStream_ == null) {
            return;
        }

        // Make sure any previous position is ended
        stopPosition();

        // A missing command still gives the position a readable "command" attribute.
        if (commandType == null) {
            commandType = "unknown";
        }

        AttributesImpl atts = new AttributesImpl();
        // Post-increment makes the first position in each test get id 0. startTest resets the
        // counter.
        atts.addAttribute("", "", "id", "CDATA", Integer.toString(positionId_++));
        atts.addAttribute("", "", "command", "CDATA", commandType);
        atts.addAttribute("", "", "timestamp", "CDATA", createTimestamp());

        try {
            handler_.startElement("", "", "position", atts);
            xmlLevel_ = XML_LEVEL_POSITION;
        } catch (SAXException e) {
            log_.severe("SAX exception on position start: " + commandType + "\n" + e.getMessage());
        }
        outputStream_.flush();
    }

    /**
     * End the position
     */
    private void stopPosition() {
        popLevels(XML_LEVEL_TEST);
    }

    /**
     * Called at the start of a test
     *
     * @param type The type of test being run
     */
    private void startTest(String type) {
        // A test start with no open file opens a new one first.
        if (outputStream_ == null) {
            if (!startLogging()) {
                return;
            }
        }

        if (type == null) {
            type = "unknown";
        }

        // Make sure any previous test is ended
        if (xmlLevel_ >= XML_LEVEL_TEST) {
            // An unfinished test, and any open position inside it, is closed so the new test is
            // not nested inside it.
            log_.warning("Test started with test already in progress");
            stopTest();
        }

        // Restart the position numbering
        positionId_ = 0;
        
        // Create the test element
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "", "type", "CDATA", type);
        atts.addAttribute("", "", "timestamp", "CDATA", createTimestamp());

        try {
            handler_.startElement("", "", "test", atts);
            xmlLevel_ = XML_LEVEL_TEST;
        } catch (SAXException e) {
            log_.severe("SAX exception on test start: " + type + "\n" + e.getMessage());
        }

        // Create the equipmentId property
        addProperty("equipmentId", equipmentId_);

        // Create the title property
        addProperty("title", testTitle_);

        // Add a description to the file
        atts.clear();
        // The description is written as element text rather than as an attribute.
        try {
            log_.info("Description = " + description_);
            handler_.startElement("", "", "description", atts);
            handler_.characters(description_.toCharArray(), 0, description_.length());
            handler_.endElement("", "", "description");
        } catch (SAXException e) {
            log_.severe("SAX exception on test start: " + type + "\n" + e.getMessage());
        }
        outputStream_.flush();
    }

    /**
     * End a test, and set up the file for a new one
     */
    private void stopTest() {
        popLevels(XML_LEVEL_BASE);
    }

    /**
     * Handle property changes
     *
     * @param evt the property changed event
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("title")) {
            testTitle_ = (String) evt.getNewValue();
        } else if (evt.getPropertyName().equals("fileDescription")) {
            description_ = (String) evt.getNewValue();
        } else if (evt.getPropertyName().equals("outDir")) {
            outputDir_ = (String) evt.getNewValue();
        } else if (evt.getPropertyName().equals("logButtonsScrollWheel")) {
            // The new value goes through toString, so either a Boolean or a String is accepted.
            logButtonsScrollWheel_ = Boolean.parseBoolean(evt.getNewValue().toString());
        } else if (evt.getPropertyName().equals("isManualLogger")) {
            isManualTestLogger_ = Boolean.parseBoolean(evt.getNewValue().toString());
        } else if (evt.getPropertyName().equals(PROPERTY_DECIMATION)) {
            // The value must be a decimal integer string. Anything else throws
            // NumberFormatException from here.
            decimationFactor_ = Integer.parseInt((String) evt.getNewValue());
        } else if (evt.getPropertyName().equals("logEnable")) {
            // logEnable simply starts a new log file
            startLogging();
        }
    }

    /**
     * Get the filename being logged to
     *
     * @return The filename
     */
    public String getFilename() {
        return filename_;
    }

    @Override
    public Event.EventType[] getEventsSupplied() {
        return EVENTS_SUPPLIED;
    }
}
