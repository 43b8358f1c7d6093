/*
 * Collects the element and attribute names of the sensor XML format, along with helpers that
 * convert timestamps and comma-separated number lists to and from text. The private constructor
 * blocks instances from outside, and every member is static.
 */
package com.cydezo.talon.logxml;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class XmlSensorFormat
  {
	// Structural elements
	public static final String XML_CONFIGURATION = "HillcrestSensorFile";
	public static final String XML_TEST = "test";
	public static final String XML_POSITION = "position";
	public static final String XML_DESCRIPTION = "description";
	public static final String XML_PROPERTY = "property";
	public static final String XML_SAMPLE = "sample";
	public static final String XML_POSITION_END_TIME = "endtime";
	public static final String XML_MARKER = "marker";

	public static final String XML_CALIBRATION_FILE = "calibrationFile";
	public static final String XML_DYNAMIC_CALIBRATION_FILE = "dynamicCalibrationFile";
	public static final String XML_CALIBRATION = "calibration";
	public static final String XML_CALIBRATION_SENSOR = "sensor";
	public static final String XML_CALIBRATION_DETAIL = "testDetail";
	public static final String XML_CALIBRATION_RESIDUALS = "residuals";

	// attributes
	public static final String DEFAULT_MANUAL_POSITION = "manual";

    public static final String PROPERTY_FILE_TYPE = "fileType";
    public static final String PROPERTY_FILE_VERSION = "fileVersion";
    public static final String PROPERTY_EQUIPMENT_ID = "equipmentId";

    public static final String PROPERTY_TITLE = "title";

    public static final String FILE_TYPE = "HillcrestSensorFile";
    public static final String FILE_VERSION = "1.1";

    private XmlSensorFormat()
	{
		//does nothing
	}

	/**
	 * The kk pattern reads hours 1 to 24 in the default time zone. Text that does not match makes
	 * parse return null, and getTime then throws NullPointerException.
	 */
	public static long parseTimestamp(String timestamp)
	{
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
		ParsePosition pos = new ParsePosition(0);
		return format.parse(timestamp, pos).getTime();
	}

	/**
	 * A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class. The output uses
	 * the same pattern that parseTimestamp reads.
	 */
	public static String formatTimestamp(long timestamp)
	{
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
		return format.format(new Date(timestamp));
	}

	public static final String[] FACTORY_LIST =
	{
	  "Unknown",
	  "Vendor-North",
	  "Partner:West",
	  "Partner-East",
	  "Partner-South"
	};

	/**
	 * converts comma separated string to double[]
	 * @param text comma separated numbers
	 * @return the parsed values
	 */
	public static double[] getText(String text)
	{
		// Empty text returns an empty array, since parseDouble would throw on the single empty
		// part that split gives. For example, "1.5, 2" gives {1.5, 2.0}, because parseDouble trims
		// surrounding spaces.
		if (text.length() == 0)
			return new double[0];
		String[] parts = text.split(",");
		double[] retVal = new double[parts.length];
		for (int i = 0; i < parts.length; i++)
			retVal[i] = Double.parseDouble(parts[i]);
		return retVal;
	}

	public static String setText(double[] values)
	{
		// The inverse of getText: {1.5, 2.0} becomes "1.5,2.0", and null or empty input becomes an
		// empty string.
		StringBuffer buf = new StringBuffer();

		if (values != null)
			for (int i = 0; i < values.length; i++)
			{
				if (i > 0)
					buf.append(",");
				buf.append(Double.toString(values[i]));
			}
		return buf.toString();
	}

  }
