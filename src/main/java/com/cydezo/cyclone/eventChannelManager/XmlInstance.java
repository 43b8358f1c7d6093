package com.cydezo.cyclone.eventChannelManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * An instance of the XML configuration: the subscriber class of a target, its optional panel
 * class (both relative to "com.cydezo."), its label, description, help resource and its default
 * properties, each with the control hint the ControlPanel builds its field from.
 * <pre>
 * &lt;instance name="Monitor" subscriber="cyclone.driver.EventChannelMonitor" panel="null" help="x.html"&gt;
 *   &lt;label&gt;Event Monitor&lt;/label&gt;
 *   &lt;description&gt;Counts events.&lt;/description&gt;
 *   &lt;property name="period" value="1000" control="textfield"/&gt;
 * &lt;/instance&gt;
 * </pre>
 */
public class XmlInstance implements XmlParserInterface {
	private final XmlConstants constants_;
	private final XmlParserInterface parent_;
	private final String name_;
	private final String subscriber_;
	private final String panel_;
	private final String help_;
	private String label_;
	private String description_ = "";
	private final Map<String, String> properties_ = new LinkedHashMap<String, String>();
	private final Map<String, String> controls_ = new LinkedHashMap<String, String>();

	/**
	 * Creates the instance from its start tag.
	 * @param parent Handler that takes over after the end tag.
	 * @param atts Tag attributes.
	 * @param constants Constants substituted in every value.
	 */
	public XmlInstance(XmlParserInterface parent, Attributes atts, XmlConstants constants) {
		parent_ = parent;
		constants_ = constants;
		// Absent attributes reach substitute as null; the label and description checks below treat
		// a null result as missing.
		name_ = constants_.substitute(atts.getValue("name"));
		subscriber_ = constants_.substitute(atts.getValue("subscriber"));
		panel_ = constants_.substitute(atts.getValue("panel"));
		help_ = constants_.substitute(atts.getValue("help"));
		String label = constants_.substitute(atts.getValue("label"));
		// The label falls back to the name; a later <label> element overrides both.
		label_ = (label == null) ? name_ : label;
		String description = constants_.substitute(atts.getValue("description"));
		// Without a description the value stays "" rather than null.
		if (description != null) {
			description_ = description;
		}
	}

	public String getName() {
		return name_;
	}

	public String getSubscriberClassName() {
		return subscriber_;
	}

	public String getPanelClassName() {
		return panel_;
	}

	public String getLabel() {
		return label_;
	}

	public String getDescription() {
		return description_;
	}

	public String getHelp() {
		return help_;
	}

	/**
	 * @return The default properties, in document order.
	 */
	public Map<String, String> getProperties() {
		return properties_;
	}

	/**
	 * @return The control hint of each property, in document order.
	 */
	public Map<String, String> getPropertyControls() {
		return controls_;
	}

	//=============================================================
	//XmlParseInterface
	@Override
	public XmlParserInterface startElement(String name, Attributes atts) {
		if (name.equalsIgnoreCase("property")) {
			// Property names are taken as written; only their values go through the constants.
			String propertyName = atts.getValue("name");
			String propertyValue = constants_.substitute(atts.getValue("value"));
			// A property without a name is dropped. A repeated name keeps its first place in the
			// order but takes the last value and control.
			if (propertyName != null) {
				properties_.put(propertyName, propertyValue == null ? "" : propertyValue);
				String control = atts.getValue("control");
				// A property without a control hint gets "label".
				controls_.put(propertyName, control == null ? "label" : control);
			}
		}
		// Every child tag keeps this instance as the handler; tags other than property are
		// ignored.
		return this;
	}

	@Override
	public XmlParserInterface endElement(String name, String chars) {
		// The element text is what was collected since the element's start tag, trimmed before
		// substitution.
		if (name.equalsIgnoreCase("label")) {
			label_ = constants_.substitute(chars.trim());
		} else if (name.equalsIgnoreCase("description")) {
			description_ = constants_.substitute(chars.trim());
		} else if (name.equalsIgnoreCase("instance")) {
			return parent_;
		}
		return this;
	}
	//XmlParserInterface
	//=============================================================

	@Override
	public String toString() {
		return name_;
	}
}
