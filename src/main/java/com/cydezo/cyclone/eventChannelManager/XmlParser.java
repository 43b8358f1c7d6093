package com.cydezo.cyclone.eventChannelManager;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML configuration files. The top-level &lt;constants&gt; go to one XmlConstants shared
 * by everything loaded, each &lt;config&gt; becomes an XmlConfig and each &lt;instance&gt; an
 * XmlInstance. Several files may be loaded; their results accumulate.
 */
public class XmlParser implements XmlParserInterface {
	private static Logger log_ = Logger.getLogger(XmlParser.class.getName());

	/**
	 * One XmlConstants serves every load, so each file's values are substituted against the same
	 * table.
	 */
	private final XmlConstants constants_ = new XmlConstants();
	/**
	 * Keyed by name in load order; a later config or instance with the same name replaces the
	 * earlier one but keeps its position.
	 */
	private final Map<String, XmlConfig> configs_ = new LinkedHashMap<String, XmlConfig>();
	private final Map<String, XmlInstance> targets_ = new LinkedHashMap<String, XmlInstance>();

	/**
	 * Loads one configuration file.
	 * @param uri URI of the file.
	 */
	public void load(String uri) throws IOException, ParserConfigurationException, SAXException {
		log_.info("Loading " + uri);
		XmlErrorHandler errorHandler = new XmlErrorHandler();
		// A new parser and error handler for each load, so errors in one file never fail another.
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		parser.parse(uri, new Handler(errorHandler));
		// Errors that did not abort the parse still make the load fail here, after the whole file
		// was read.
		if (!errorHandler.successful()) {
			throw new SAXException("Errors in " + uri);
		}
	}

	/**
	 * @return The configurations by name.
	 */
	public Map<String, XmlConfig> getConfigs() {
		return configs_;
	}

	/**
	 * @return The instances by name.
	 */
	public Map<String, XmlInstance> getTargets() {
		return targets_;
	}

	//=============================================================
	//XmlParseInterface: the document level
	@Override
	public XmlParserInterface startElement(String name, Attributes atts) {
		if (name.equalsIgnoreCase("constants")) {
			return constants_;
		} else if (name.equalsIgnoreCase("config")) {
			// Top-level configs get no parent, while instances get this parser.
			XmlConfig config = new XmlConfig(null, "config", atts, constants_);
			configs_.put(config.getName(), config);
			return config;
		} else if (name.equalsIgnoreCase("instance")) {
			XmlInstance instance = new XmlInstance(this, atts, constants_);
			targets_.put(instance.getName(), instance);
			return instance;
		}
		// Any other tag, the root included, leaves the document level in charge.
		return this;
	}

	@Override
	public XmlParserInterface endElement(String name, String chars) {
		return this;
	}
	//XmlParserInterface
	//=============================================================

	/**
	 * Passes the SAX calls to the current handler. A handler that returns null hands parsing
	 * back to the one below it on the stack.
	 */
	private class Handler extends DefaultHandler {
		private final XmlErrorHandler errorHandler_;
		private final Deque<XmlParserInterface> stack_ = new ArrayDeque<XmlParserInterface>();
		private final StringBuilder chars_ = new StringBuilder();

		Handler(XmlErrorHandler errorHandler) {
			errorHandler_ = errorHandler;
			// The parser itself is the bottom of the stack, so the document level receives the
			// root element.
			stack_.push(XmlParser.this);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Text is cleared at each start and end tag: for <a>x<b/>y</a>, a receives only "y".
			chars_.setLength(0);
			XmlParserInterface next;
			try {
				next = stack_.peek().startElement(qName, atts);
			} catch (IllegalArgumentException e) {
				throw new SAXException("Unknown tag: " + qName, e);
			}
			// Exactly one push per start tag keeps the stack in step with the nesting; null means
			// the current handler keeps the element.
			stack_.push(next == null ? stack_.peek() : next);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// The end tag goes to the handler its start tag chose. The return value of endElement
			// is not used, because popping alone restores the enclosing handler.
			XmlParserInterface current = stack_.pop();
			current.endElement(qName, chars_.toString());
			chars_.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			chars_.append(ch, start, length);
		}

		@Override
		public void warning(org.xml.sax.SAXParseException e) throws SAXException {
			errorHandler_.warning(e);
		}

		@Override
		public void error(org.xml.sax.SAXParseException e) throws SAXException {
			errorHandler_.error(e);
		}

		@Override
		public void fatalError(org.xml.sax.SAXParseException e) throws SAXException {
			errorHandler_.fatalError(e);
			// Rethrown so that parsing always stops after a fatal error.
			throw e;
		}
	}
}
