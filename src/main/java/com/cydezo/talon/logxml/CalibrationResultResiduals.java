/*
 * Holds residual statistics for one sensor (mean, standard deviation and maximum arrays plus
 * units) and moves them to and from a residuals element. On read, the residuals tag supplies
 * sensor and units from its attributes. Each rmean, rstd or rmax tag installs a callback, so the
 * following text is parsed by XmlSensorFormat.getText into the matching array. endElement clears
 * the callback, and xmlSave writes the three child elements back.
 */
package com.cydezo.talon.logxml;

import java.io.Serializable;
import java.util.logging.Logger;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CalibrationResultResiduals implements Serializable, CalibrationXmlInterface
{
    private static final String SECTION_RESIDUALS_MEAN  = "rmean";
    private static final String SECTION_RESIDUALS_STD   = "rstd";
    private static final String SECTION_RESIDUALS_MAX   = "rmax";
    /**
     * The sensor name travels in the XML attribute called type.
     */
    private static final String ATTRIBUTE_SENSOR = "type";
    private static final String ATTRIBUTE_UNITS = "units";
    private static final long serialVersionUID = 1L;
    private static Logger log_ = Logger.getLogger(CalibrationResultResiduals.class.getName());
    private String sensor_ = "";
    private String units_ = "";
    /**
     * Null until set or read in; xmlSave passes them to XmlSensorFormat.setText as they are.
     */
    private double[] mean_;
    private double[] std_;
    private double[] max_;
    /**
     * Chosen by the latest rmean, rstd or rmax start tag and cleared by any end tag; while null,
     * text is only logged.
     */
    private CharactersCallback charCallback_ = null;

    @Override
    public boolean xmlSave(TransformerHandler handler)
    {
        // Stays true; only a failed closing tag gives false, while a failed opening tag is just
        // logged.
        boolean retVal = true;

        AttributesImpl atts = new AttributesImpl();
        atts.clear();
        atts.addAttribute("", "", ATTRIBUTE_SENSOR, "CDATA", sensor_);
        atts.addAttribute("", "", ATTRIBUTE_UNITS, "CDATA", units_);
        try
        {
            handler.startElement("", "", "residuals", atts);
        }
        catch (SAXException e)
        {
            log_.warning("Could not create element: " + e.getMessage());
        }

        // Children go out as mean, std, max; startElement accepts them in any order.
        CalibrationXml.addText(handler, SECTION_RESIDUALS_MEAN, XmlSensorFormat.setText(mean_));
        CalibrationXml.addText(handler, SECTION_RESIDUALS_STD, XmlSensorFormat.setText(std_));
        CalibrationXml.addText(handler, SECTION_RESIDUALS_MAX, XmlSensorFormat.setText(max_));
        try
        {
            handler.endElement("", "", "residuals");
            return retVal;
        }
        catch (SAXException e)
        {
            log_.warning("Could not end element");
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
        // Any closing tag stops text capture, so text between child elements is not parsed;
        // returns true only when residuals closes.
        charCallback_ = null;
        if (name.equalsIgnoreCase("residuals"))
        {
            return true;
        }
        return false;
    }

    @Override
    public CalibrationXmlInterface startElement(String name, Attributes atts)
    {
        // A missing attribute sets sensor_ or units_ to null, replacing the empty default.
        if (name.equalsIgnoreCase("residuals"))
        {
            sensor_ = atts.getValue(ATTRIBUTE_SENSOR);
            units_ = atts.getValue(ATTRIBUTE_UNITS);
        }
        else if (name.equalsIgnoreCase("rmean"))
        {
            // Each text event replaces the whole array, so the last text seen inside the element
            // wins.
            charCallback_ = new CharactersCallback()
            {
                @Override
                public void characters(CalibrationResultResiduals parent, String str)
                {
                    parent.setMean(XmlSensorFormat.getText(str));
                }
            };
        }
        else if (name.equalsIgnoreCase("rstd"))
        {
            charCallback_ = new CharactersCallback()
            {
                @Override
                public void characters(CalibrationResultResiduals parent, String str)
                {
                    parent.setStd(XmlSensorFormat.getText(str));
                }
            };
        }
        else if (name.equalsIgnoreCase("rmax"))
        {
            charCallback_ = new CharactersCallback()
            {
                @Override
                public void characters(CalibrationResultResiduals parent, String str)
                {
                    parent.setMax(XmlSensorFormat.getText(str));
                }
            };
        }
        else
        {
            log_.warning("Unknown element: " + name);
        }
        // Always null: this object has no child handlers of its own.
        return null;
    }

    public double[] getMax()
    {
        return max_;
    }

    public void setMax(double[] max)
    {
        max_ = max;
    }

    public double[] getMean()
    {
        return mean_;
    }

    public void setMean(double[] mean)
    {
        mean_ = mean;
    }

    public String getSensor()
    {
        return sensor_;
    }

    public void setSensor(String sensor)
    {
        sensor_ = sensor;
    }

    public double[] getStd()
    {
        return std_;
    }

    public void setStd(double[] std)
    {
        std_ = std;
    }

    public String getUnits()
    {
        return units_;
    }

    public void setUnits(String units)
    {
        units_ = units;
    }

    private interface CharactersCallback
    {
        void characters(CalibrationResultResiduals parent, String str);
    }

}
