/*
 * Models a calibration test: type, timestamp, equipment id, title, description and an ordered list
 * of CalibrationPosition objects. Saving is split into xmlSaveInitialize, which opens "test" and
 * writes the properties and description, each position's own xmlSave, and xmlSaveFinalize, which
 * closes "test". xmlSave runs these three in order, and because the halves are public, a caller
 * can write positions between them. Loading follows the dispatcher protocol: startElement reads
 * the test attributes and properties itself, and flags the description so characters stores its
 * text. For each "position" it creates a CalibrationPosition, appends it and returns it, so the
 * dispatcher sends nested elements to that position.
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

/**
 * Calibration trial XML file structure
 */
public class CalibrationTrial implements Serializable, CalibrationXmlInterface,
		CalibrationXmlStreamingWriteInterface {
	//
	// begin XML constants
	final private static String ATTRIBUTES_TYPE = "type";
	final private static String ATTRIBUTES_TIMESTAMP = "timestamp";
	//
	// end of XML constants
	//

	private static final int STATE_NONE = 0;
	/**
	 * Values of stateMachine_; only STATE_DESCRIPTION makes characters store text.
	 */
	private static final int STATE_DESCRIPTION = 1;

	private static final long serialVersionUID = 1L;

	private static Logger log_ = Logger
			.getLogger(CalibrationTrial.class.getName());

	/**
	 * Creation time by default, overwritten when a test element is parsed.
	 */
	private long timeStamp_ = System.currentTimeMillis();

	private String type_ = "";
	private String equipmentId_ = "";
	private String title_ = "";
	private String description_ = "";

	/**
	 * Set on a description start tag and reset by every end tag.
	 */
	private int stateMachine_ = STATE_NONE;

	/**
	 * List order is the save order and the index order used by positionGet, positionRemove and the
	 * per-position arrays.
	 */
	private ArrayList<CalibrationPosition> positions_ = new ArrayList<CalibrationPosition>();

	/**
	 * While non-null, positionAdd refuses appends that use a negative index.
	 */
	private TransformerHandler streamingHandler_ = null;

	public CalibrationTrial() {
	};

	/**
	 * The four strings are compared ignoring case, then positions pairwise in list order through
	 * CalibrationPosition.areEqual; the timestamp does not affect the result.
	 */
	public boolean areEqual(CalibrationTrial that) {
		if (!this.type_.equalsIgnoreCase(that.type_))
			return false;
		if (!this.equipmentId_.equalsIgnoreCase(that.equipmentId_))
			return false;
		if (!this.title_.equalsIgnoreCase(that.title_))
			return false;
		if (!this.description_.equalsIgnoreCase(that.description_))
			return false;

		if (this.positions_.size() != that.positions_.size())
			return false;
		for (int i = 0; i < this.positions_.size(); i++) {
			CalibrationPosition thisPosition = positions_.get(i);
			CalibrationPosition thatPosition = that.positions_.get(i);
			if (!thisPosition.areEqual(thatPosition))
				return false;
		}

		return true;
	}
	/**
	 * Applies the same start and end to every position.
	 */
	public void setSampleWindow(int start, int end) {
		Iterator<CalibrationPosition> iter = positions_.iterator();
		while (iter.hasNext()) {
			CalibrationPosition position = iter.next();
			position.setSampleWindow(start, end);
		}
	}

	/**
	 * Calls renderGen3 on each position, ignoring what it returns, and always reports true.
	 */
	public boolean renderGen3() {
		Iterator<CalibrationPosition> iter = positions_.iterator();

		while (iter.hasNext()) {
			CalibrationPosition position = iter.next();
			position.renderGen3();
		}

		return true;
	}
	/**
	 * One command per position, in list order.
	 */
	public String[] getPositionCommands() {
		String[] retStr = new String[positions_.size()];
		Iterator<CalibrationPosition> iter = positions_.iterator();
		int positionIndex = 0;
		while (iter.hasNext()) {
			CalibrationPosition position = iter.next();
			retStr[positionIndex++] = position.getCommand();
		}

		return retStr;
	}

	/**
	 * Row i holds the mean from the named render of a position; a position without that render
	 * gets a zero row as long as the previous row, so three positions where the middle one lacks
	 * it give mean, zeros, mean.
	 */
	public double[][] getPositionMean(String sensorName) {
		double[][] data = new double[positions_.size()][];
		Iterator<CalibrationPosition> iter = positions_.iterator();
		int positionIndex = 0;
		while (iter.hasNext()) {
			CalibrationPosition position = iter.next();
			CalibrationPositionRender render = position
					.getRender(sensorName);
			if (render != null)
				data[positionIndex++] = render.getMean();
			else {
				// A zero row takes its length from the previous row, so a missing render before
				// any row is filled adds nothing and later rows move up one slot.
				if (positionIndex > 0) {
					data[positionIndex] = new double[data[positionIndex - 1].length];
					for (int i = 0; i < data[positionIndex - 1].length; i++)
						data[positionIndex][i] = 0.0;
					positionIndex++;
				}
			}
		}

		return data;
	}

	/**
	 * One standard-deviation row per position, taken from the render named sensorName.
	 */
	public double[][] getPositionStandardDeviation(String sensorName) {
		double[][] data = new double[positions_.size()][];
		Iterator<CalibrationPosition> iter = positions_.iterator();
		int positionIndex = 0;
		while (iter.hasNext()) {
			CalibrationPosition position = iter.next();
			data[positionIndex++] = position.getRender(
					sensorName).getStandardDeviation();
		}

		return data;
	}

	/**
	 * Adds the position at index
	 *
	 * @param position Position to add
	 * @param index Where to add position, if negative: adds last in chain
	 * @return True on success
	 */
	public boolean positionAdd(int index, CalibrationPosition position) {
		if (index < 0) {
			// can not add last when streaming
			if (streamingHandler_ != null)
				return false;

			positions_.add(position);
		} else {
			// Inserting shifts later positions up, and ArrayList throws IndexOutOfBoundsException
			// when index is greater than the size.
			positions_.add(index, position);
		}
		return true;
	}

	/**
	 * Gets the position at index
	 *
	 * @param index Which position to return
	 * @return Position at index, throws if invalid index
	 */
	public CalibrationPosition positionGet(int index) {
		return positions_.get(index);
	}

	/**
	 * Removes the element at index from internal list
	 *
	 * @param index Which position to remove
	 * @return Position to remove. throws if invalid index
	 */
	public CalibrationPosition positionRemove(int index) {
		return positions_.remove(index);
	}

	/**
	 * Gets number of positions
	 *
	 * @return Number of elements
	 */
	public int positionSize() {
		return positions_.size();
	}

	/**
	 * The &= chain keeps going after a failed step, so the test element is still closed, and the
	 * result is false if any step failed.
	 */
	@Override
	public boolean xmlSave(TransformerHandler handler) {
		boolean retVal = true;
		retVal &= xmlSaveInitialize(handler);

		Iterator<CalibrationPosition> iterator =
				positions_.iterator();
		while (iterator.hasNext())
			retVal &= iterator.next().xmlSave(handler);

		retVal &= xmlSaveFinalize(handler);

		return retVal;
	}

	/**
	 * Writes the test start tag with type and timestamp, then equipmentId and title as property
	 * elements and the description as text; a failed start tag is only logged and the result is
	 * always true.
	 */
	@Override
	public boolean xmlSaveInitialize(TransformerHandler handler) {
		AttributesImpl atts = new AttributesImpl();
		atts.clear();
		atts.addAttribute("", "", ATTRIBUTES_TYPE, "CDATA", getType());
		atts.addAttribute("", "", ATTRIBUTES_TIMESTAMP, "CDATA",
				XmlSensorFormat.formatTimestamp(getTimeStamp()));
		try {
			handler.startElement("", "", "test", atts);
		} catch (SAXException e) {
			log_.warning("Could not create element: " + e.getMessage());
		}

		CalibrationXml.addProperty(handler, "equipmentId", getEquipmentId());
		CalibrationXml.addProperty(handler, "title", getTitle());
		CalibrationXml.addText(handler, "description", getDescription());
		return true;
	}

	/**
	 * Closes the element opened by xmlSaveInitialize and returns false only if that fails.
	 */
	@Override
	public boolean xmlSaveFinalize(TransformerHandler handler) {

		try {
			handler.endElement("", "", "test");
			return true;
		} catch (SAXException e) {
			log_.warning("Could not create element");
			return false;
		}
	}

	@Override
	public void characters(String str) {
		// The text replaces the description rather than adding to it; the dispatcher already
		// delivers an element's whole text in one call.
		if (stateMachine_ == STATE_DESCRIPTION)
			description_ = str;
	}
	@Override
	public boolean endElement(String name) {
		// Returns true only for the test end tag, which makes the dispatcher pop this trial.
		stateMachine_ = STATE_NONE;
		if (name.equalsIgnoreCase("test"))
			return true;
		return false;
	}
	@Override
	public CalibrationXmlInterface startElement(String name,
			Attributes atts) {
		// Reads the timestamp and type attributes of the test element.
		if (name.equalsIgnoreCase("test")) {
			setTimeStamp(XmlSensorFormat.parseTimestamp(
					atts.getValue("timestamp")));
			setType(atts.getValue("type"));
		} else if (name.equalsIgnoreCase("property")) {
			String propertyName = atts.getValue("name");
			String propertyValue = atts.getValue("value");
			if (propertyName.equalsIgnoreCase("equipmentId"))
				setEquipmentId(propertyValue);
			else if (propertyName.equalsIgnoreCase("title"))
				setTitle(propertyValue);
			else
				log_.warning("Unknown property: " + propertyName);
		} else if (name.equalsIgnoreCase("description"))
			stateMachine_ = STATE_DESCRIPTION;
		else if (name.equalsIgnoreCase("position")) {
			// The new position is appended, given its own start tag, and returned so the
			// dispatcher makes it current for nested elements.
			CalibrationPosition pos = new CalibrationPosition();
			positions_.add(pos);
			pos.startElement(name, atts);
			return pos;
		} else
			log_.warning("Unknown element: " + name);

		// Null keeps this trial as the current object.
		return null;
	}

	/**
	 * @return Returns the description_.
	 */
	public String getDescription() {
		return description_;
	}

	/**
	 * @param description
	 *            The description_ to set.
	 */
	public void setDescription(String description) {
		this.description_ = description;
	}

	/**
	 * @return The equipmentId_.
	 */
	public String getEquipmentId() {
		return equipmentId_;
	}

	/**
	 * @param equipmentId
	 *            The equipmentId_ to set.
	 */
	public void setEquipmentId(String equipmentId) {
		this.equipmentId_ = equipmentId;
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
	 * @return The title_.
	 */
	public String getTitle() {
		return title_;
	}

	/**
	 * @param title
	 *            The title to set.
	 */
	public void setTitle(String title) {
		this.title_ = title;
	}

	/**
	 * @return The type_.
	 */

	public String getType() {
		return type_;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(String type) {
		this.type_ = type;
	}
	/**
	 * Replaces the list with a new empty one instead of clearing the old one in place.
	 */
	public void resetPositions() {
		positions_ = new ArrayList<CalibrationPosition>();
	}
}
