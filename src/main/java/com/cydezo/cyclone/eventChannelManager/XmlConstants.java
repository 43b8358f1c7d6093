/*
 * Collects named values from the property elements of a constants section and replaces ${name}
 * references in later strings. Each value is substituted as it is read, so a constant may use
 * constants defined before it. The end of the constants element returns null, which ends this
 * handler.
 */
package com.cydezo.cyclone.eventChannelManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

/**
 * Class to handle Constants in configuration files.
 * Note the implementation of XmlParserInterface to allow this class to parse
 * the "constants" section of the configurtion file.
 */
public class XmlConstants implements XmlParserInterface {
	private static Logger log_ = Logger.getLogger(XmlConstants.class.getName());

	/**
	 * Insertion-ordered; a repeated name replaces the value but keeps its first position.
	 */
	private final Map<String, String> properties_ = new LinkedHashMap<String, String>();
	/**
	 * Matches "${", one or more characters other than '}', then "}".
	 */
	private final Pattern pattern_ = Pattern.compile("\\$\\{[^\\}]+\\}");

	public XmlConstants() {
	}

	/**
	 * With {dir=/a}, "${dir}/b" gives "/a/b". An unknown name is kept as written and logged.
	 * Replacements are not scanned again, and null or empty input is returned unchanged.
	 */
	public String substitute(String value) {
		if (value == null  || value.isEmpty()) {
			return value;
		}
		int start = 0;
		StringBuffer buf = new StringBuffer();
		Matcher m = pattern_.matcher(value);
		while (m.find()) {
			if (m.start() != start) {
				buf.append(value.substring(start, m.start()));
			}
			String group = m.group();
			// Strips the two leading characters and the closing brace to get the constant name.
			String key = group.substring(2, group.length()-1);
			if (!properties_.containsKey(key)) {
				log_.warning("XmlConstant not found: " + key);
				buf.append(group);
			} else {
				buf.append(properties_.get(key).toString());
			}
			start = m.end();
		}
		// Appends the text after the last match, or the whole value when nothing matched.
		buf.append(value.substring(start));
		return buf.toString();
	}

	//=============================================================
	//XmlParseInterface
	@Override
	public XmlParserInterface endElement(String name, String chars) {
		if (name.equalsIgnoreCase("constants")) {
			return null;
		}
		return this;
	}

	@Override
	public XmlParserInterface startElement(String name, Attributes atts) {
		if (name.equalsIgnoreCase("property")) {
			String propertyName = atts.getValue("name");
			String propertyValue = atts.getValue("value");
			propertyValue = substitute(propertyValue);
			if (propertyName != null && propertyValue != null) {
				properties_.put(propertyName, propertyValue);
			}
		}
		return this;
	}
	//XmlParserInterface
	//=============================================================

	public Map<String, String> getConstants() {
		return properties_;
	}
	
}
