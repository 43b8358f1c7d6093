/*
 * Holds one sensor's calibration arrays and writes them to, or reads them from, a "sensor" XML
 * element. Saving emits the element with type, source and timestamp attributes, then the K and R
 * text sections, then rs_B, rs_M and Scratch when the type is "rs" ignoring case, then Noise and
 * Temperature. Each array becomes text through XmlSensorFormat.setText. Loading is driven by the
 * SAX dispatcher in CalibrationXml: startElement for a known section installs a callback in
 * charCallback_, characters pushes that section's text through it into the matching setter, and
 * endElement clears it. startElement always returns null, so this object never pushes a child, and
 * endElement returns true only for "sensor", which tells the dispatcher to pop it.
 */
package com.cydezo.talon.logxml;

import java.io.Serializable;
import java.util.logging.Logger;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Calibration sensor XML file structure
 * <br /><br />
 * Rotational sensors (rs) additionally carry the rs_B, rs_M and Scratch sections.
 */
public class CalibrationSensor implements Serializable, CalibrationXmlInterface {
	/**
	 * Values for the type attribute; in this class only SENSOR_TYPE_ROTATIONAL changes behaviour,
	 * by adding the rs_B, rs_M and Scratch sections on save.
	 */
	static final public String SENSOR_TYPE_ACCELEROMETER_0 = "acc0";
	static final public String SENSOR_TYPE_ACCELEROMETER_1 = "acc1";
	static final public String SENSOR_TYPE_MAGNETOMETER = "mag";
	/**
	 * Rotational sensor
	 */
	static final public String SENSOR_TYPE_ROTATIONAL = "rs";
	//
	// begin XML constants
	//
	final private static String ATTRIBUTE_SENSOR = "type";
	final private static String ATTRIBUTE_SOURCE = "source";
	final private static String ATTRIBUTE_TIMESTAMP = "timestamp";

	/**
	 * Child element names, matched ignoring case by startElement and written exactly as spelled by
	 * xmlSave.
	 */
	final private static String SECTION_K = "K";
	final private static String SECTION_R = "R";
	final private static String SECTION_NOISE = "Noise";

	final private static String SECTION_B = "rs_B";
	final private static String SECTION_M = "rs_M";

	final private static String SECTION_SCRATCH = "Scratch";
	final private static String SECTION_TEMPERATURE = "Temperature";

	//
	// end of XML constants
	//
	private static final long serialVersionUID = 1L;

	/**
	 * Receives the text of the section being parsed; startElement picks one implementation per
	 * section so characters can route text to the right setter.
	 */
	private interface CharactersCallback {
		public void characters(CalibrationSensor parent, String str);
	}

	private static Logger log_ = Logger
			.getLogger(CalibrationSensor.class.getName());

	/**
	 * Defaults to the creation time and is replaced only when a parsed sensor element carries a
	 * timestamp attribute.
	 */
	private long timeStamp_ = System.currentTimeMillis();
	/**
	 * Arrays stay null until set or parsed; compareArray treats two nulls as a match.
	 */
	private double[] k_, r_, noise_, temperatureOffset_;
	private double[] b_, m_; // for rotational sensor
	private double[] scratch_;

	/**
	 * Empty by default so the rotational check in xmlSave and the type comparison in areEqual work
	 * on a fresh instance.
	 */
	private String sensorType_ = "";

	private String sourceTest_ = "";

	/**
	 * Set by startElement for a known section and cleared by every endElement; while null,
	 * incoming text is only logged.
	 */
	private CharactersCallback charCallback_ = null;

	public CalibrationSensor() {
	};

	/**
	 * Compares the type exactly and K, R and Noise element-wise within threshold; B, M, Scratch,
	 * temperature, source and timestamp do not affect the result. The same reference returns true
	 * at once, since equals is not overridden here.
	 */
	public boolean areEqual(CalibrationSensor that, double threshold) {
		if (this.equals(that))
			return true;
		if (!this.sensorType_.equals(that.sensorType_))
			return false;

		if (!this.compareArray(this.k_, that.k_, threshold))
			return false;
		if (!this.compareArray(this.r_, that.r_, threshold))
			return false;
		if (!this.compareArray(this.noise_, that.noise_, threshold))
			return false;

		return true;
	}
	/**
	 * Arrays match when both are null, or when they have the same length and each pair differs by
	 * no more than threshold; {1.0, 2.0} against {1.05, 2.0} gives deltas 0.05 and 0, so true at
	 * threshold 0.1 and false at 0.01.
	 */
	private boolean compareArray(double[] d1, double d2[], double threshold) {
		if (d1 == null && d2 == null)
			return true;
		if (d1 != null && d2 == null)
			return false;
		if (d1 == null && d2 != null)
			return false;
		// Both arrays are non-null from here on.
		if (d1.length != d2.length)
			return false;

		for (int i = 0; i < d1.length; i++) {
			double delta = Math.abs(d1[i] - d2[i]);

			// The test is strictly greater, so a difference exactly equal to threshold still
			// counts as a match.
			if (delta > threshold)
				return false;
		}

		return true;
	}
	/**
	 * @return Returns the matrix K
	 */
	public double[] getK() {
		return k_;
	}

	/**
	 * @param k
	 *            The matrix K to set
	 */
	public void setK(double[] k) {
		this.k_ = k;
	}

	public double[] getNoise() {
		return noise_;
	}

	public void setNoise(double[] noise) {
		this.noise_ = noise;
	}

	public double[] getR() {
		return r_;
	}

	public void setR(double[] r) {
		this.r_ = r;
	}
	/**
	 * @return Returns the b_.
	 */
	public double[] getB() {
		return b_;
	}

	/**
	 * @param b
	 *            The b_ to set.
	 */
	public void setB(double[] b) {
		this.b_ = b;
	}

	/**
	 * @return Returns the m_.
	 */
	public double[] getM() {
		return m_;
	}

	/**
	 * @param m
	 *            The m_ to set.
	 */
	public void setM(double[] m) {
		this.m_ = m;
	}

	/**
	 * @return Returns the scratch_.
	 */
	public double[] getScratch() {
		return scratch_;
	}

	/**
	 * @param scratch
	 *            The scratch_ to set.
	 */
	public void setScratch(double[] scratch) {
		this.scratch_ = scratch;
	}

	/**
	 * @return Returns the sensorType_.
	 */
	public String getSensorType() {
		return sensorType_;
	}

	/**
	 * @param sensorType
	 *            The sensorType_ to set.
	 */
	public void setSensorType(String sensorType) {
		this.sensorType_ = sensorType;
	}

	/**
	 * @return Returns the sourceTest_.
	 */
	public String getSourceTest() {
		return sourceTest_;
	}

	/**
	 * @param sourceTest
	 *            The sourceTest_ to set.
	 */
	public void setSourceTest(String sourceTest) {
		this.sourceTest_ = sourceTest;
	}

	public double[] getTemperatureOffset() {
		return temperatureOffset_;
	}

	public void setTemperatureOffset(double[] temperatureOffset) {
		this.temperatureOffset_ = temperatureOffset;
	}
	/**
	 * @return The timeStamp_.
	 */
	public long getTimeStamp() {
		return timeStamp_;
	}

	/**
	 * @param timeStamp
	 *            The timeStamp_ to set.
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp_ = timeStamp;
	}

	/**
	 * A failed start tag is only logged and the sections are still written; only a failed end tag
	 * makes the result false, and addText logs its own errors without affecting it.
	 */
	@Override
	public boolean xmlSave(TransformerHandler handler) {
		boolean retVal = true;
		AttributesImpl atts = new AttributesImpl();

		atts.clear();
		atts.addAttribute("", "", ATTRIBUTE_SENSOR, "CDATA", getSensorType());
		atts.addAttribute("", "", ATTRIBUTE_SOURCE, "CDATA", getSourceTest());
		atts.addAttribute("", "", ATTRIBUTE_TIMESTAMP, "CDATA", XmlSensorFormat
				.formatTimestamp(getTimeStamp()));
		try {
			handler.startElement("", "", "sensor", atts);
		} catch (SAXException e) {
			log_.warning("Could not create element: " + e.getMessage());
		}

		CalibrationXml.addText(handler, SECTION_K, XmlSensorFormat
				.setText(getK()));
		CalibrationXml.addText(handler, SECTION_R, XmlSensorFormat
				.setText(getR()));
		// Matched ignoring case, so "RS" also gets the rotational sections; for any other type B,
		// M and Scratch are not written even when they are set.
		if (sensorType_.equalsIgnoreCase(SENSOR_TYPE_ROTATIONAL)) {
			CalibrationXml.addText(handler, SECTION_B, XmlSensorFormat
					.setText(getB()));
			CalibrationXml.addText(handler, SECTION_M, XmlSensorFormat
					.setText(getM()));
			CalibrationXml.addText(handler, SECTION_SCRATCH, XmlSensorFormat
					.setText(getScratch()));
		}
		CalibrationXml.addText(handler, SECTION_NOISE, XmlSensorFormat
				.setText(getNoise()));
		CalibrationXml.addText(handler, SECTION_TEMPERATURE, XmlSensorFormat
				.setText(getTemperatureOffset()));
		try {
			handler.endElement("", "", "sensor");
		} catch (SAXException e) {
			log_.warning("Could not create element");
			retVal = false;
		}
		return retVal;
	}

	/**
	 * The dispatcher calls this with an element's full buffered text just before that element's
	 * endElement.
	 */
	@Override
	public void characters(final String str) {
		if (charCallback_ == null)
			log_.info("characters: " + str);
		else
			charCallback_.characters(this, str);
	}

	@Override
	public boolean endElement(final String name) {
		// Cleared on every end tag so text of a later element cannot reach the previous section's
		// setter.
		charCallback_ = null;
		if (name.equalsIgnoreCase("sensor"))
			return true;
		return false;
	}

	@Override
	public CalibrationXmlInterface startElement(final String name,
			Attributes atts) {
		if (name.equalsIgnoreCase("sensor")) {
			// The timestamp is optional; without it the creation-time default stays.
			if (atts.getIndex(ATTRIBUTE_TIMESTAMP) >= 0)
				setTimeStamp(XmlSensorFormat.parseTimestamp(
						atts.getValue(ATTRIBUTE_TIMESTAMP)));
			// Source and type are taken from the attributes unconditionally.
			setSourceTest(atts.getValue(ATTRIBUTE_SOURCE));
			setSensorType(atts.getValue(ATTRIBUTE_SENSOR));
		} else if (name.equalsIgnoreCase(SECTION_K)) {
			// Each section installs a callback that parses its text with XmlSensorFormat.getText
			// and stores the result, here via setK.
			charCallback_ = new CharactersCallback() {
				@Override
				public void characters(CalibrationSensor parent, String str) {
					parent.setK(XmlSensorFormat.getText(str));
				}
			};
		} else if (name.equalsIgnoreCase(SECTION_R)) {
			charCallback_ = new CharactersCallback() {
				@Override
				public void characters(CalibrationSensor parent, String str) {
					parent.setR(XmlSensorFormat.getText(str));
				}
			};
		} else if (name.equalsIgnoreCase(SECTION_NOISE)) {
			charCallback_ = new CharactersCallback() {
				@Override
				public void characters(CalibrationSensor parent, String str) {
					parent.setNoise(XmlSensorFormat.getText(str));
				}
			};
		} else if (name.equalsIgnoreCase(SECTION_B)) {
			charCallback_ = new CharactersCallback() {
				@Override
				public void characters(CalibrationSensor parent, String str) {
					parent.setB(XmlSensorFormat.getText(str));
				}
			};
		} else if (name.equalsIgnoreCase(SECTION_M)) {
			charCallback_ = new CharactersCallback() {
				@Override
				public void characters(CalibrationSensor parent, String str) {
					parent.setM(XmlSensorFormat.getText(str));
				}
			};
		} else if (name.equalsIgnoreCase(SECTION_SCRATCH)) {
			charCallback_ = new CharactersCallback() {
				@Override
				public void characters(CalibrationSensor parent, String str) {
					parent.setScratch(XmlSensorFormat.getText(str));
				}
			};
		} else if (name.equalsIgnoreCase(SECTION_TEMPERATURE)) {
			charCallback_ = new CharactersCallback() {
				@Override
				public void characters(CalibrationSensor parent, String str) {
					parent.setTemperatureOffset(XmlSensorFormat.getText(str));
				}
			};
		} else
			log_.warning("Unknown element: " + name);

		// Sections are handled by this object itself, so it stays current on the stack until the
		// sensor end tag.
		return null;
	}
}
