/*
 * Counts SAX errors and warnings for a config parse and logs them with line and column. Only the
 * first ten of each kind are logged, then one "...", and later reports are only counted. The
 * handler never rethrows. successful reports failure when any error or fatal error was seen, and
 * warnings do not affect it.
 */
package com.cydezo.cyclone.eventChannelManager;

import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Config file specific SAX Error Handler.
 *
 * All logging is done directly through the log.
 */
public class XmlErrorHandler implements ErrorHandler {
	private static Logger log_ = Logger.getLogger(XmlErrorHandler.class.getName());

	private static final int MAX_ERROR_COUNT = 10;
	private static final int MAX_WARNING_COUNT = 10;

	private int errorCount_ = 0;
	private int warningCount_ = 0;

	/**
	 * Warnings are tracked but never make a parse unsuccessful.
	 */
	public boolean successful() {
		if (errorCount_ > 0) {
			return false;
		}
		return true;
	}

	//==========================================
	//ErrorHandler Interface.
	@Override
	public void error(SAXParseException exception) throws SAXException {
		// error and fatalError share one count: reports 0 to 9 are logged, the eleventh logs
		// "...", and later ones are only counted.
		if (errorCount_ < MAX_ERROR_COUNT) {
			log_.severe(display(exception));
		} else if (errorCount_ == MAX_ERROR_COUNT) {
			log_.severe("...");
		}
		errorCount_++;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		if (errorCount_ < MAX_ERROR_COUNT) {
			log_.severe(display(exception));
		} else if (errorCount_ == MAX_ERROR_COUNT) {
			log_.severe("...");
		}
		errorCount_++;
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		if (warningCount_ < MAX_WARNING_COUNT) {
			log_.warning( display(exception));
		} else if (warningCount_ == MAX_WARNING_COUNT) {
			log_.warning("...");
		}
		warningCount_++;
	}
	//==========================================
	//ErrorHandler Interface.


	//==========================================
	//Helper functions

	private String display(SAXParseException exception) {
		StringBuffer buf = new StringBuffer();
		buf.append("Line " + exception.getLineNumber());
		buf.append(", Column " + exception.getColumnNumber() + ": ");
		buf.append(exception.getMessage());
		return buf.toString();
	}
}
