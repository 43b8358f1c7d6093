/*
 * Holds one calibration result (software id, stage, timestamp, version, sensors, named test
 * details and a dynamic calibration record) and moves it to and from XML. Reading is driven by
 * events: a caller feeds startElement, characters and endElement. For nested sensor and testDetail
 * elements, startElement returns a new child CalibrationSensor or CalibrationResultDetail; for
 * elements this object handles itself it returns null. Text for calibrationFile and
 * dynamicCalibrationFile goes through a callback that the matching start tag installs and any end
 * tag clears. xmlSave writes the details, then file text rendered from this object's current
 * state.
 */
package com.cydezo.talon.logxml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CalibrationResult implements Serializable, CalibrationXmlInterface
{
    /**
     * Values the stage property can take; a new result starts at STAGE_EMPTY, while startElement
     * stores whatever stage text it reads without checking it against these.
     */
    public final static String STAGE_EMPTY = "empty";
    public final static String STAGE_ACC = "acc";
    public final static String STAGE_MAG = "mag";
    public final static String STAGE_DONE = "done";
    public final static String STAGE_TEMPERATURE1 = "temperature1";
    public final static String STAGE_TEMPERATURE2 = "temperature2";
    public final static String STAGE_GIMBAL = "gimbal";
    public final static String STAGE_GIMBAL_TEMPERATURE1 = "gimbal_temperature1";
    private static final long serialVersionUID = -8625146599701323967L;
    private final static String XML_SOFTWARE = "software";
    private final static String XML_STAGE = "stage";
    private final static String ATTRIBUTES_TIMESTAMP = "timestamp";
    private final static String ATTRIBUTES_VERSION = "version";
    private static Logger log_ = Logger.getLogger(CalibrationResult.class.getName());
    private long timeStamp_;
    private String softwareId_;
    private String stage_;
    private String version_;
    /**
     * Set by startElement for the two file elements and cleared by endElement; while it is null,
     * text events are only logged.
     */
    private CharactersCallback charCallback_;
    /**
     * Holds only CalibrationSensor instances, since areEqual and the sensor methods cast every
     * entry; sensorAdd keeps one per type, but parsing appends without that check.
     */
    private final ArrayList<CalibrationXmlInterface> sensors_;
    /**
     * Holds only CalibrationResultDetail instances, cast by every detail method; detailAdd keeps
     * one per type, while parsing appends.
     */
    private final ArrayList<CalibrationXmlInterface> details_;
    /**
     * Normalised dynamic record with one-character fields padded, or null when none has been set.
     */
    private String dcdRecord_;
    /**
     * Three offsets, all zero by default; the setter keeps the caller's array, so later changes to
     * that array show through here.
     */
    private double[] magTempOffset_;

    public CalibrationResult()
    {
        timeStamp_ = System.currentTimeMillis();
        softwareId_ = "";
        stage_ = STAGE_EMPTY;
        version_ = "";
        charCallback_ = null;
        sensors_ = new ArrayList<>();
        details_ = new ArrayList<>();
        dcdRecord_ = null;
        magTempOffset_ = new double[] { 0, 0, 0 };
    }

    /**
     * Compares software id, stage, version and then sensors pairwise in list order, each with a
     * tolerance of 1E-10. Timestamp, details, the dynamic record and the mag offsets are not
     * compared, and the same sensors in a different order count as unequal.
     */
    public boolean areEqual(CalibrationResult that)
    {
        if (!softwareId_.equals(that.softwareId_)) {
            return false;
        } else if (!stage_.equals(that.stage_)) {
            return false;
        } else if (!version_.equals(that.version_)) {
            return false;
        } else if (sensors_.size() != that.sensors_.size()) {
            return false;
        }
        for (int i = 0; i < sensors_.size(); i++) {
            CalibrationSensor thisSensor = (CalibrationSensor) sensors_.get(i);
            CalibrationSensor thatSensor = (CalibrationSensor) that.sensors_.get(i);
            if (!thisSensor.areEqual(thatSensor, 1E-10d)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the first detail whose type matches ignoring case, keeping its position, or appends
     * when none matches; e.g. adding type "Acc" over an existing "acc" swaps it in place and
     * leaves the list size unchanged.
     */
    public void detailAdd(CalibrationResultDetail detail)
    {
        String detailType = detail.getType();
        for (int i = 0; i < this.details_.size(); i++) {
            CalibrationResultDetail local = (CalibrationResultDetail) this.details_.get(i);
            if (detailType.equalsIgnoreCase(local.getType())) {
                this.details_.set(i, detail);
                return;
            }
        }
        this.details_.add(detail);
    }

    /**
     * Returns the first detail whose type matches ignoring case, or null; a null argument throws
     * once the list is non-empty.
     */
    public CalibrationResultDetail detailGet(String detailType)
    {
        for (int i = 0; i < this.details_.size(); i++) {
            CalibrationResultDetail local = (CalibrationResultDetail) this.details_.get(i);
            if (detailType.equalsIgnoreCase(local.getType())) {
                return (CalibrationResultDetail) this.details_.get(i);
            }
        }
        return null;
    }

    /**
     * Removes and returns only the first case-insensitive match, or null when there is none.
     */
    public CalibrationResultDetail detailRemove(String detailType)
    {
        for (int i = 0; i < this.details_.size(); i++) {
            CalibrationResultDetail local = (CalibrationResultDetail) this.details_.get(i);
            if (detailType.equalsIgnoreCase(local.getType())) {
                return (CalibrationResultDetail) this.details_.remove(i);
            }
        }
        return null;
    }

    public CalibrationSensor sensorRemove(String sensorType)
    {
        for (int i = 0; i < this.sensors_.size(); i++) {
            CalibrationSensor local = (CalibrationSensor) this.sensors_.get(i);
            if (sensorType.equalsIgnoreCase(local.getSensorType())) {
                return (CalibrationSensor) this.sensors_.remove(i);
            }
        }
        return null;
    }

    /**
     * Same replace-or-append rule as detailAdd, keyed on sensor type; both paths return true.
     */
    public boolean sensorAdd(CalibrationSensor sensor)
    {
        String sensorType = sensor.getSensorType();
        for (int i = 0; i < this.sensors_.size(); i++) {
            CalibrationSensor local = (CalibrationSensor) this.sensors_.get(i);
            if (sensorType.equalsIgnoreCase(local.getSensorType())) {
                this.sensors_.set(i, sensor);
                return true;
            }
        }
        this.sensors_.add(sensor);
        return true;
    }

    /**
     * Linear case-insensitive search by sensor type; the first match wins, null if none.
     */
    public CalibrationSensor sensorGet(String name)
    {
        Iterator<CalibrationXmlInterface> iter = this.sensors_.iterator();
        while (iter.hasNext()) {
            CalibrationSensor sensor = (CalibrationSensor) iter.next();
            if (name.equalsIgnoreCase(sensor.getSensorType())) {
                return sensor;
            }
        }
        return null;
    }

    @Override
    public boolean xmlSave(TransformerHandler handler)
    {
        boolean retVal = true;

        AttributesImpl atts = new AttributesImpl();
        atts.clear();
        // The timestamp is written as XmlSensorFormat text so that startElement can read it back
        // with parseTimestamp.
        atts.addAttribute("", "", "timestamp", "CDATA", XmlSensorFormat.formatTimestamp(getTimeStamp()));
        // A failed opening tag is only logged; it does not change the return value and writing
        // carries on.
        try
        {
            handler.startElement("", "", "calibration", atts);
        }
        catch (SAXException e)
        {
            log_.warning("Could not create element: " + e.getMessage());
        }

        // software and stage are the two property names startElement recognises on the way back
        // in.
        CalibrationXml.addProperty(handler, "software", getSoftwareId());
        CalibrationXml.addProperty(handler, "stage", getStage());

        Iterator<CalibrationXmlInterface> iterator = details_.iterator();
        while (iterator.hasNext())
        {
            // Non-short-circuit & so every detail is still written after one reports failure; the
            // result is false if any did.
            retVal = retVal & iterator.next().xmlSave(handler);
        }

        String txt;
        atts.clear();
        // The same version attribute goes on both file elements below; only calibrationFile's copy
        // is read back into version_.
        atts.addAttribute("", "", "version", "CDATA", version_);
        try
        {
            txt = getDynamicCalibrationFile();

            // The dynamic record is written only when one is set, while calibrationFile is written
            // on every call.
            if (txt != null) {
                handler.startElement("", "", "dynamicCalibrationFile", atts);
                handler.characters(txt.toCharArray(), 0, txt.length());
                handler.endElement("", "", "dynamicCalibrationFile");
            }

            // Rendered anew from this object by CalibrationFileString, so sensor data reaches the
            // XML through this text rather than through separate sensor elements.
            txt = getCalibrationFile();
            handler.startElement("", "", "calibrationFile", atts);
            handler.characters(txt.toCharArray(), 0, txt.length());
            handler.endElement("", "", "calibrationFile");
            handler.endElement("", "", "calibration");
            return retVal;
        }
        catch (SAXException e)
        {
            // A failure anywhere in this block skips the remaining tags, including the closing
            // calibration tag, and the method returns false.
            log_.warning("Could not create element");
        }
        return false;
    }

    @Override
    public void characters(String str)
    {
        // Sends text to whichever file element is open; outside those elements it is only logged.
        if (charCallback_ == null) {
            log_.info("characters: " + str);
        } else {
            charCallback_.characters(this, str);
        }
    }

    @Override
    public boolean endElement(String name)
    {
        // Any closing tag ends text capture, so later text is not parsed as a file; returns true
        // only when the calibration element itself closes.
        this.charCallback_ = null;
        if (name.equalsIgnoreCase("calibration")){
            return true;
        }
        return false;
    }

    @Override
    public CalibrationXmlInterface startElement(String name, Attributes atts)
    {
        // The opening tag reads the timestamp, using the current time when the attribute is
        // absent, and empties sensors and details so a reused object holds only this element's
        // content. Software id, stage, version and the dynamic record are not reset here.
        if (name.equalsIgnoreCase("calibration"))
        {
           String ts = atts.getValue("timestamp");
           if (ts != null) {
               setTimeStamp(XmlSensorFormat.parseTimestamp(ts));
           } else {
               setTimeStamp(System.currentTimeMillis());
           }
           sensors_.clear();
           details_.clear();
        }
        else
        {
            String propertyName;
            String propertyValue;
            // Only software and stage are recognised; a property without a name attribute gets
            // null from getValue and throws at equalsIgnoreCase.
            if (name.equalsIgnoreCase("property"))
            {
                propertyName = atts.getValue("name");
                propertyValue = atts.getValue("value");
                if (propertyName.equalsIgnoreCase("software")) {
                    setSoftwareId(propertyValue);
                } else if (propertyName.equalsIgnoreCase("stage")) {
                    setStage(propertyValue);
                } else {
                    log_.warning("Unknown property: " + propertyName);
                }
            }
            else if (name.equalsIgnoreCase("sensor"))
            {
                // Appended without sensorAdd's type check, then handed the same start event so it
                // reads its own attributes; returning it lets the caller route the nested events
                // to it.
                CalibrationSensor sensor = new CalibrationSensor();
                sensors_.add(sensor);
                sensor.startElement(name, atts);
                return sensor;
            }
            else if (name.equalsIgnoreCase("testDetail"))
            {
                // Same pattern as sensor: append, pass on the start event, and return the child as
                // handler for the nested content.
                CalibrationResultDetail detail = new CalibrationResultDetail();
                details_.add(detail);
                detail.startElement(name, atts);
                return detail;
            }
            else if (name.equalsIgnoreCase("calibrationFile"))
            {
                // Null when the attribute is missing.
                version_ = atts.getValue("version");
                // Each text event is parsed as a whole calibration file through
                // setCalibrationFile. Its checked exception is wrapped in a RuntimeException
                // because the callback signature cannot declare it.
                this.charCallback_ = new CharactersCallback()
                {
                    public void characters(CalibrationResult parent, String str)
                    {
                        try
                        {
                        	CalibrationResult.this.setCalibrationFile(str);
                        }
                        catch (InvalidCalibrationException e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                };
            }
            else if (name.equalsIgnoreCase("dynamicCalibrationFile"))
            {
                // Same as above, but the text goes through setDynamicCalibrationFile, which pads
                // and stores the record.
                this.charCallback_ = new CharactersCallback()
                {
                    public void characters(CalibrationResult parent, String str)
                    {
                        try
                        {
                        	CalibrationResult.this.setDynamicCalibrationFile(str);
                        }
                        catch (InvalidCalibrationException e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                };
            }
            else
            {
                log_.warning("Unknown element: " + name);
            }
        }
        return null;
    }

    public String getSoftwareId()
    {
        return softwareId_;
    }

    public void setSoftwareId(String softwareId)
    {
        softwareId_ = softwareId;
    }

    public String getStage()
    {
        return stage_;
    }

    public void setStage(String stage)
    {
        stage_ = stage;
    }

    public long getTimeStamp()
    {
        return timeStamp_;
    }

    public void setTimeStamp(long timeStamp)
    {
        timeStamp_ = timeStamp;
    }

    /**
     * Builds a new CalibrationFileString from this result on each call, so the text follows the
     * current state.
     */
    public String getCalibrationFile()
    {
        CalibrationFileString fileString = new CalibrationFileString();
        fileString.resultImport(this);
        return fileString.render();
    }

    public byte[] getCalibrationFileBytes()
    {
        return CalibrationFileString.getBytes(getCalibrationFile());
    }

    public String getDynamicCalibrationFile()
    {
        return dcdRecord_;
    }

    public byte[] getDynamicCalibrationFileBytes()
    {
        return CalibrationFileString.getBytes(getDynamicCalibrationFile());
    }

    /**
     * Parses the text into a new CalibrationFileString and exports it into this result only if
     * parsing succeeds. On failure nothing is exported and InvalidCalibrationException is thrown.
     * The parsed object is returned.
     */
    public CalibrationFileString setCalibrationFile(String calibrationFile) throws InvalidCalibrationException
    {
    	CalibrationFileString fileString = new CalibrationFileString();
        if (!fileString.parse(calibrationFile))
        {
            throw new InvalidCalibrationException("Could not parse calibration file string");
        }
        
        fileString.resultExport(this);
        
        return fileString;
    }

    public void setDynamicCalibrationFile(String dynamicCalibrationFile) throws InvalidCalibrationException
    {
        if (!validateDcd(dynamicCalibrationFile))
        {
            dcdRecord_ = null;
            throw new InvalidCalibrationException("DCD Record is invalid: " + dynamicCalibrationFile);
        }

        // split drops trailing empty strings, so "1,2," gives two words, while an empty input
        // gives one empty word.
        String[] words = dynamicCalibrationFile.split(",");
        if ((words == null) || (words.length == 0)) {
            throw new InvalidCalibrationException("DCD Record is invalid: " + dynamicCalibrationFile);
        }

        // Pad single-character entries to two characters
        this.dcdRecord_ = "";
        // e.g. "1,23,A" becomes "01,23,0A," here and "01,23,0A" once the last comma is trimmed;
        // empty and longer fields pass unchanged.
        for (String word : words)
        {
            if (word.length() == 1) {
                this.dcdRecord_ += "0" + word + ",";
            } else {
                this.dcdRecord_ += word + ",";
            }
        }
        // Drops the trailing comma; the loop ran at least once, so the string always holds a comma
        // at this point.
        this.dcdRecord_ = this.dcdRecord_.substring(0, this.dcdRecord_.length() - 1);
    }

    private boolean validateDcd(String dcd)
    {
        return true;
    }

    public String getVersion()
    {
        return version_;
    }

    public void setVersion(String version)
    {
        version_ = version;
    }

    /**
     * Stores the caller's array as it is, with no length check and no copy.
     */
    public void setHackMagTemp(double[] magTempOffset)
    {
        magTempOffset_ = magTempOffset;
    }

    public double[] getHackMagTemp()
    {
        return magTempOffset_;
    }

    /**
     * Lets startElement choose, per element, what happens to the following text events.
     */
    private interface CharactersCallback
    {
        void characters(CalibrationResult parent, String str);
    }

}
