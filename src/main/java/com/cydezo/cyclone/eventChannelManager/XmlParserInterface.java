package com.cydezo.cyclone.eventChannelManager;

import org.xml.sax.Attributes;

/**
 * A handler for one part of the XML configuration. Each call returns the handler that takes
 * the next element, so a handler can pass parsing to a child and back to its parent.
 */
public interface XmlParserInterface {
	/**
	 * Handles a start tag.
	 * @param name Tag name.
	 * @param atts Tag attributes.
	 * @return The handler for the next call.
	 */
	XmlParserInterface startElement(String name, Attributes atts);

	/**
	 * Handles an end tag.
	 * @param name Tag name.
	 * @param chars Text the element held.
	 * @return The handler for the next call.
	 */
	XmlParserInterface endElement(String name, String chars);
}
