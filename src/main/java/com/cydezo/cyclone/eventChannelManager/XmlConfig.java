/*
 * Holds one element of the parsed config tree and also acts as the SAX-style handler for that
 * element. startElement turns each element that is not config or property into a child XmlConfig
 * and returns it as the new current handler; endElement hands control back to the parent. Property
 * elements fill the properties map, and a nested config element can only clear visibility. The
 * html, enable, visible and enableOnFocus attributes and property values pass through the shared
 * XmlConstants substitution; name, instance and mode do not.
 */
package com.cydezo.cyclone.eventChannelManager;

import java.util.HashMap;
import java.util.LinkedHashSet;

import org.xml.sax.Attributes;

/**
 * Data structure used to hold config information.
 * This class implements XmlParserInterface to allow for parsing.
 */
public class XmlConfig implements XmlParserInterface {
	/**
	 * Constants are named exactly like the element names, because the constructor uses valueOf on
	 * the tag name; any other tag throws IllegalArgumentException.
	 */
	public enum NodeType {
		config,
		node,
		target
	};

	private final XmlConstants constants_;
	private String name_ = "";
	private String instance_ = "";
	private String mode_ = "";
	private String html_ = "";
	/**
	 * Defaults apply when an attribute is absent: visible, not enabled, not enabled on focus.
	 */
	private boolean isVisible_ = true;
	private boolean isEnabled_ = false;
	private boolean isEnableOnFocus_ = false;
	private HashMap<String, String> properties_ = new HashMap<String, String>();
	/**
	 * Keeps children in document order, which is the order EventChannelManager instantiates them.
	 */
	private LinkedHashSet<XmlConfig> children_ = new LinkedHashSet<XmlConfig>();
	private NodeType nodeType_ = NodeType.config;

	private XmlConfig child_ = null;
	private XmlConfig parent_ = null;

	public XmlConfig(XmlConfig parent, String qName, Attributes atts, XmlConstants constants) {
		constants_ = constants;
		parent_ = parent;
		nodeType_ = NodeType.valueOf(qName);
		// Null when the element has no name attribute.
		name_=atts.getValue("name");
		instance_ = atts.getValue("instance");
		mode_ = atts.getValue("mode");
		html_ = constants_.substitute(atts.getValue("html"));
		if (instance_ == null || instance_.isEmpty()) {
			instance_ = name_;
		}
		if (atts.getValue("enable") != null) {
			// Any value other than "true", in any case, leaves the flag false.
			isEnabled_ = constants_.substitute(atts.getValue("enable")).equalsIgnoreCase("true");
		}
		if (atts.getValue("visible") != null) {
			isVisible_ = constants_.substitute(atts.getValue("visible")).equalsIgnoreCase("true");
		}
		if (atts.getValue("enableOnFocus") != null) {
			isEnableOnFocus_ = constants_.substitute(atts.getValue("enableOnFocus")).equalsIgnoreCase("true");
		}
	}

	public String getName() {
		return name_;
	}

	public String getInstance() {
		return instance_;
	}

	public String getMode() {
		return mode_;
	}

	public String getHtml() {
		return html_;
	}

	public boolean isVisible() {
		return isVisible_;
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public boolean isEnableOnFocus() {
		return isEnableOnFocus_;
	}

	public HashMap<String, String> getProperties() {
		return properties_;
	}

	public LinkedHashSet<XmlConfig> getChildren() {
		return children_;
	}

	//=============================================================
	//XmlParseInterface
	@Override
	public XmlParserInterface startElement(String name, Attributes atts) {
		if (name.equalsIgnoreCase("config")) {
			//A nested config tag only updates the visibility.
			String visible = atts.getValue("visible");
			// Only an explicit "false" changes anything, so a nested config can hide a node but
			// never show it.
			if (visible != null && visible.equalsIgnoreCase("false")) {
				isVisible_ = false;
			}
		} else if (name.equalsIgnoreCase("property")) {
			String propertyName = atts.getValue("name");
			String propertyValue = atts.getValue("value");
			propertyValue = constants_.substitute(propertyValue);
			if (propertyName != null && propertyValue != null) {
				properties_.put(propertyName, propertyValue);
			}
		} else {
			// The new child becomes the current handler until its end tag returns its parent.
			child_ = new XmlConfig(this, name, atts, constants_);
			children_.add(child_);
			return child_;
		}
		return this;
	}

	@Override
	public XmlParserInterface endElement(String name, String chars) {
		// A property start tag returned this, so its end tag must keep this node current.
		if (name.equalsIgnoreCase("property")) {
			return this;
		}
		return parent_;
	}
	//XmlParserInterface
	//=============================================================

	public NodeType getNodeType() {
		return nodeType_;
	}

	@Override
	public String toString() {
		return name_;
	}
}
