/*
 * Holds everything in one calibration XML file: root version and timestamp, device properties, an
 * optional calibration result and an ordered list of trials. Reading and writing go through
 * CalibrationXml. load copies a freshly parsed container into this one, and save hands this object
 * to the delegate, with xmlSave emitting the content. During parsing, startElement fills the root
 * fields and device properties itself and creates trial and result objects for their elements.
 * merge appends another container's trials when the devices fully match.
 */
package com.cydezo.talon.logxml;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This contains the xml data structure container for logging calibration
 * data.
 * <code>CalibrationContainer</code> is the class that contains all information
 * in a calibration xml file.
 * 
 */
public class CalibrationContainer implements Serializable, CalibrationXmlInterface, CalibrationXmlStreamingWriteInterface {

    private static Logger log_ = Logger.getLogger(CalibrationContainer.class.getName());

    private static final long serialVersionUID = 1L;

    /**
     * Set from System.currentTimeMillis() at construction and replaced from the root timestamp
     * attribute when a file is parsed.
     */
    private long timeStamp_;

    private String version_;

    /**
     * Order matters: areEqual compares trials by position and xmlSave writes them in list order.
     */
    private ArrayList<CalibrationTrial> testList_;

    /**
     * Null until a calibration element is parsed or a result is set; while null, xmlSave writes no
     * result.
     */
    private CalibrationResult calibrationResult_;

    private XmlDeviceIdentification device_;

    public CalibrationContainer() {
        timeStamp_ = System.currentTimeMillis();
        // Written as the root version attribute unless a parsed file or setVersion replaces it.
        version_ = "1.1";
        testList_ = new ArrayList<CalibrationTrial>();
        calibrationResult_ = null;
        device_ = new XmlDeviceIdentification();
    }

    /**
     * Compares version ignoring case, then device, then result, then trials position by position.
     * The timestamp is not compared, so the same data saved at different times counts as equal,
     * and two null results count as equal.
     */
    public boolean areEqual(CalibrationContainer that) {
        if (!this.version_.equalsIgnoreCase(that.version_))
            return false;

        if (!this.getDevice().isEqual(that.getDevice()))
            return false;

        // always check calibrationResult
        if ((this.calibrationResult_ == null && that.calibrationResult_ != null) || (this.calibrationResult_ != null && that.calibrationResult_ == null))
            return false;

        if (this.calibrationResult_ != null && that.calibrationResult_ != null)
            if (!this.calibrationResult_.areEqual(that.calibrationResult_))
                return false;

        if (this.testList_.size() != that.testList_.size())
            return false;
        for (int i = 0; i < this.testList_.size(); i++) {
            CalibrationTrial thisTrial = this.testList_.get(i);
            CalibrationTrial thatTrial = that.testList_.get(i);
            if (!thisTrial.areEqual(thatTrial)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false and leaves this container unchanged when the delegate returns null; parse and
     * I/O errors propagate as exceptions.
     */
    public boolean load(String filename) throws SAXException, IOException, ParserConfigurationException {
        CalibrationXml delegate = new CalibrationXml();

        /**
         * Perform xml load
         */
        CalibrationContainer that = delegate.load(filename);
        if (that == null) {
            return false;
        }
        copy(that);
        return true;
    }

    /**
     * The trial list and result are taken by reference, so afterwards both containers point at the
     * same objects; device data goes through the device's own copy method.
     */
    private boolean copy(CalibrationContainer that) {
        this.timeStamp_ = that.timeStamp_;
        this.version_ = that.version_;
        this.getDevice().copy(that.getDevice());
        this.testList_ = that.testList_;
        this.calibrationResult_ = that.calibrationResult_;
        return true;
    }

    /**
     * Requires isEqualComplete on the two devices. On success, only the other container's trials
     * are appended after the existing ones, as the same objects, while version, timestamp and
     * result stay unchanged.
     */
    public boolean merge(CalibrationContainer that) {
        if (!device_.isEqualComplete(that.device_)) {
            return false;
        }
        testList_.addAll(that.testList_);
        return true;
    }

    public boolean save(String filename) throws SAXException, IOException {
        CalibrationXml delegate = new CalibrationXml();

        /**
         * Perform xml save
         */
        return delegate.save(filename, this);
    }

    /**
     * A negative index appends; an index from zero to size inserts there; a larger index makes
     * ArrayList throw IndexOutOfBoundsException. The return value is always true.
     */
    public boolean trialAdd(int index, CalibrationTrial trial) {
        if (index < 0) {
            testList_.add(trial);
        } else {
            testList_.add(index, trial);
        }
        return true;
    }

    public CalibrationTrial trialGet(int index) {
        return testList_.get(index);
    }

    /**
     * Returns the removed trial; later trials shift down one position.
     */
    public CalibrationTrial trialRemove(int index) {
        return testList_.remove(index);
    }

    public int trialSize() {
        return testList_.size();
    }

    // Public access methods
    //
    // The following methods are used primarily for the implementation of the
    // CalibrationXmlInterface interface.

    public void characters(String str) {
        log_.fine("characters: " + str);
    }

    /**
     * Nothing happens at the end of an element handled here, and the result is always false.
     */
    public boolean endElement(String name) {
        return false;
    }

    /**
     * Element names match ignoring case. The root element sets timestamp and version, and a
     * property element adds one name and value pair to the device. A test element creates and
     * appends a trial, and a calibration element reuses or creates the single result. Those two
     * objects are also passed the start element and returned to the caller; every other case
     * returns null.
     */
    public CalibrationXmlInterface startElement(String name, Attributes atts) {
        if (name.equalsIgnoreCase("HillcrestSensorFile")) {
            setTimeStamp(XmlSensorFormat.parseTimestamp(atts.getValue("timestamp")));
            setVersion(atts.getValue("version"));
        } else if (name.equalsIgnoreCase("property")) {
            String propertyName = atts.getValue("name");
            String propertyValue = atts.getValue("value");
            device_.setSingleProperty(propertyName, propertyValue);
        } else if (name.equalsIgnoreCase("test")) {
            CalibrationTrial trial = new CalibrationTrial();
            testList_.add(trial);
            trial.startElement(name, atts);
            return trial;
        } else if (name.equalsIgnoreCase("calibration")) {
            // A second calibration element feeds the same result object instead of replacing it.
            if (calibrationResult_ == null) {
                calibrationResult_ = new CalibrationResult();
            }
            calibrationResult_.startElement(name, atts);
            return calibrationResult_;
        } else {
            log_.warning("Unknown element: " + name);
        }
        return null;
    }

    public boolean xmlSave(TransformerHandler handler) {
        boolean retVal = true;

        // The &= operator runs every step even after one fails, so the later trials and the
        // closing tag are still written, and the result is false if any step returned false.
        retVal &= xmlSaveInitialize(handler);

        // The result is written before the trials, inside the root element.
        if (calibrationResult_ != null) {
            retVal &= calibrationResult_.xmlSave(handler);
        }
        Iterator<CalibrationTrial> iterator = testList_.iterator();
        while (iterator.hasNext()) {
            retVal &= iterator.next().xmlSave(handler);
        }

        retVal &= xmlSaveFinalize(handler);
        return retVal;
    }

    /**
     * Opens the root element with version and timestamp attributes, then writes device properties.
     * Only a failure to open the root element returns false.
     */
    public boolean xmlSaveInitialize(TransformerHandler handler) {
        AttributesImpl atts = new AttributesImpl();

        // add tag items
        atts.clear();
        atts.addAttribute("", "", "version", "CDATA", getVersion());
        atts.addAttribute("", "", "timestamp", "CDATA", XmlSensorFormat.formatTimestamp(getTimeStamp()));
        // Write the data string.
        try {
            handler.startElement("", "", "HillcrestSensorFile", atts);
        } catch (SAXException e) {
            log_.warning("Could not create element");
            return false;
        }

        // The active properties are written first, in the order of ALL_ACTIVE_PROPERTY_TAGS, then
        // the remaining raw keys. A NullPointerException in either loop stops further property
        // output, but the method still returns true.
        try {
            /** Add the device header elements **/
            for (XmlProperty tag : XmlProperty.ALL_ACTIVE_PROPERTY_TAGS) {
                String value = getDevice().getSinglePropertyValue(tag.getName());
                if (value != null) {
                    CalibrationXml.addProperty(handler, tag.getName(), value);
                }
            }

            /** Remaining device header elements are non-active **/
            for (Enumeration<String> keys = getDevice().getRawPropertyMap().keys(); keys.hasMoreElements();) {
                String key = keys.nextElement();
                String value = getDevice().getSinglePropertyValue(key);
                // Active keys are skipped because the first loop already wrote them, so no
                // property appears twice.
                if (value != null && !isActiveProperty(key)) {
                    CalibrationXml.addProperty(handler, key, value);
                }
            }
        } catch (java.lang.NullPointerException npe) {
            // it's ok, no more properties to add
        }
        return true;
    }

    /**
     * Closes the root element opened by xmlSaveInitialize; it returns false only when the closing
     * tag cannot be written.
     */
    public boolean xmlSaveFinalize(TransformerHandler handler) {
        try {
            handler.endElement("", "", "HillcrestSensorFile");
            return true;
        } catch (SAXException e) {
            log_.warning("Could not create element");
        }
        return false;
    }

    /**
     * @return Returns the timeStamp_.
     */
    public long getTimeStamp() {
        return timeStamp_;
    }

    /**
     * @param timeStamp
     *            The timeStamp to set.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp_ = timeStamp;
    }

    /**
     * @return Returns the version_.
     */
    public String getVersion() {
        return version_;
    }

    /**
     * @param version
     *            The version to set.
     */
    public void setVersion(String version) {
        this.version_ = version;
    }

    public CalibrationResult getCalibrationResult() {
        return calibrationResult_;
    }

    public void setCalibrationResult(CalibrationResult calibrationResult) {
        this.calibrationResult_ = calibrationResult;
    }

    public void resetCalibrationResult() {
        this.calibrationResult_ = null;
    }

    /**
     * @return Returns the device.
     */
    public XmlDeviceIdentification getDevice() {
        return device_;
    }

    /**
     * Sets the device data for this container.
     * 
     * @param device
     *            The device to set.
     */
    public void setDevice(XmlDeviceIdentification device) {
        this.device_ = device;
    }

    /**
     * Exact, case-sensitive match against the active tags, unlike the ignore-case element names in
     * startElement; a null argument throws NullPointerException.
     */
    public static boolean isActiveProperty(String property) {
        for (XmlProperty newProperty : XmlProperty.ALL_ACTIVE_PROPERTY_TAGS) {
            if (property.equals(newProperty.getName())) {
                return true;
            }
        }
        return false;
    }

}
