/*
 * Holds one named test detail (a type, a timestamp, ordered name/value properties and per-sensor
 * residuals) and moves it to and from XML. On read, the testDetail tag resets everything, property
 * tags append pairs, and each residuals tag creates a CalibrationResultResiduals that startElement
 * returns so the caller can route its nested events there. xmlSave writes the same structure back
 * in order: properties, then residuals.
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

public class CalibrationResultDetail implements Serializable, CalibrationXmlInterface
{
    private static final long serialVersionUID = 1L;
    private static Logger log_ = Logger.getLogger(CalibrationResultDetail.class.getName());
    private final static String ATTRIBUTES_TIMESTAMP = "timestamp";
    private final static String ATTRIBUTES_TYPE = "type";
    private long timeStamp_ = System.currentTimeMillis();
    private String type_ = "";
    /**
     * No element handled here installs a callback, so text inside a testDetail is only logged.
     */
    private CharactersCallback charCallback_ = null;
    private final ArrayList<CalibrationResultResiduals> residuals_ = new ArrayList<CalibrationResultResiduals>();
    /**
     * Parallel lists kept the same length and aligned by index: entry i of propertyValue_ belongs
     * to entry i of propertyName_, and every add or remove changes both.
     */
    private final ArrayList<String> propertyName_ = new ArrayList<String>();
    private final ArrayList<String> propertyValue_ = new ArrayList<String>();

    @Override
    public boolean xmlSave(TransformerHandler handler)
    {
        boolean retVal = true;

        AttributesImpl atts = new AttributesImpl();
        atts.clear();
        atts.addAttribute("", "", ATTRIBUTES_TIMESTAMP, "CDATA", XmlSensorFormat.formatTimestamp(timeStamp_));
        atts.addAttribute("", "", ATTRIBUTES_TYPE, "CDATA", type_);
        try
        {
            handler.startElement("", "", "testDetail", atts);
        }
        catch (SAXException e)
        {
            log_.warning("Could not create element: " + e.getMessage());
        }

        // Properties are written in list order, paired by index.
        for (int i = 0; i < propertyName_.size(); i++)
        {
            CalibrationXml.addProperty(handler, propertyName_.get(i), propertyValue_.get(i));
        }

        Iterator<CalibrationResultResiduals> iterator = residuals_.iterator();
        while (iterator.hasNext())
        {
            // Non-short-circuit & so every residuals block is written even after one fails.
            retVal = retVal & iterator.next().xmlSave(handler);
        }

        try
        {
            handler.endElement("", "", "testDetail");
            return retVal;
        }
        catch (SAXException e)
        {
            log_.warning("Could not create element");
        }
        return false;
    }

    @Override
    public void characters(String str)
    {
        if (charCallback_ == null) {
            log_.info("characters: " + str);
        } else {
            charCallback_.characters(this, str);
        }
    }

    @Override
    public boolean endElement(String name)
    {
        // Clears any text capture; returns true only when the testDetail element itself closes.
        charCallback_ = null;
        if (name.equalsIgnoreCase("testDetail")) {
            return true;
        }
        return false;
    }

    @Override
    public CalibrationXmlInterface startElement(String name, Attributes atts)
    {
        if (name.equalsIgnoreCase("testDetail"))
        {
            // Unlike CalibrationResult, there is no fallback to the current time: the attribute
            // goes to parseTimestamp exactly as found.
            setTimeStamp(XmlSensorFormat.parseTimestamp(atts.getValue("timestamp")));
            setType(atts.getValue("type"));
            // Reset so a reused object holds only what this element contains.
            propertyName_.clear();
            propertyValue_.clear();
            residuals_.clear();
        }
        else if (name.equalsIgnoreCase("property"))
        {
            // Appended without a name check, so duplicate names from the XML are all kept, and
            // propertyGet returns the first.
            propertyName_.add(atts.getValue("name"));
            propertyValue_.add(atts.getValue("value"));
        }
        else if (name.equalsIgnoreCase("residuals"))
        {
            // Appended, given the start event to read its own attributes, and returned as the
            // handler for nested content.
            CalibrationResultResiduals residuals = new CalibrationResultResiduals();
            residuals_.add(residuals);
            residuals.startElement(name, atts);
            return residuals;
        }
        else
        {
            log_.warning("Unknown element: " + name);
        }
        return null;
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
     * Replaces the first residuals whose sensor matches ignoring case, in place, or appends when
     * none matches.
     */
    public void residualsAdd(CalibrationResultResiduals residuals)
    {
        String sensor = residuals.getSensor();
        for (int i = 0; i < residuals_.size(); i++)
        {
            CalibrationResultResiduals r = residuals_.get(i);
            if (r.getSensor().equalsIgnoreCase(sensor))
            {
                residuals_.set(i, residuals);
                return;
            }
        }
        residuals_.add(residuals);
    }

    public CalibrationResultResiduals residualsGet(String sensor)
    {
        for (int i = 0; i < residuals_.size(); i++)
        {
            CalibrationResultResiduals r = residuals_.get(i);
            if (r.getSensor().equalsIgnoreCase(sensor)) {
                return r;
            }
        }
        return null;
    }

    public CalibrationResultResiduals residualsRemove(String sensor)
    {
        for (int i = 0; i < residuals_.size(); i++)
        {
            CalibrationResultResiduals r = residuals_.get(i);
            if (r.getSensor().equalsIgnoreCase(sensor)) {
                return residuals_.remove(i);
            }
        }
        return null;
    }

    /**
     * Replace-or-append by name, ignoring case; a replace also takes the new spelling, e.g. adding
     * "Gain" over "gain" stores "Gain".
     */
    public void propertyAdd(String name, String value)
    {
        for (int i = 0; i < propertyName_.size(); i++)
        {
            String n = propertyName_.get(i);
            if (n.equalsIgnoreCase(name))
            {
                propertyName_.set(i, name);
                propertyValue_.set(i, value);
                return;
            }
        }
        propertyName_.add(name);
        propertyValue_.add(value);
    }

    public String propertyGet(String name)
    {
        for (int i = 0; i < propertyName_.size(); i++)
        {
            String n = propertyName_.get(i);
            if (n.equalsIgnoreCase(name)) {
                return propertyValue_.get(i);
            }
        }
        return null;
    }

    /**
     * Removes the first match from both lists and returns the argument rather than the stored
     * spelling; returns null when absent.
     */
    public String propertyRemove(String name)
    {
        for (int i = 0; i < propertyName_.size(); i++)
        {
            String n = propertyName_.get(i);
            if (n.equalsIgnoreCase(name))
            {
                propertyName_.remove(i);
                propertyValue_.remove(i);
                return name;
            }
        }
        return null;
    }

    public String getType()
    {
        return type_;
    }

    public void setType(String type)
    {
        type_ = type;
    }

    private interface CharactersCallback
    {
        void characters(CalibrationResultDetail parent, String str);
    }

}
