package com.cydezo.talon.logxml;

import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler for XML files.
 * <p>
 * This is basically A copy of HandleXMLErrors in HandleXml class
 */
public class CalibrationXmlErrorHandler implements ErrorHandler {
	
	// debugging
	private static Logger log_ = Logger.getLogger(CalibrationXmlErrorHandler.class.getName());

	// number of error messages to display before suppressing them
	private static final int MAX_ERROR_COUNT = 10;
	/**
	 * Warnings are capped separately from errors, so a flood of warnings never hides the first
	 * errors.
	 */
	private static final int MAX_WARNING_COUNT = 10;
	
	// local data
	private int errorCount_ = 0;
	private int warningCount_ = 0;
	
	/**
	 * Returns true if the document is syntactically correct
	 * @return true or false
	 */
	public boolean successful() {
		// Warnings never affect the result; only errors and fatal errors do.
		if (errorCount_ > 0) {
			return false;
		}
		return true;
	}
	
	// -------------------- IMPLEMENTS ERROR HANDLER ------------------------
	/**
	 * Error handler. Fatal errors are handled the same.
	 * Only the first MAX_ERROR_COUNT messages are logged;
	 * later ones are counted but suppressed.
	 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		// With the limit at 10, messages 1 to 10 are logged, the 11th logs "..." once, and later
		// ones are only counted.
		if (errorCount_ < MAX_ERROR_COUNT ) {
			log_.severe(display(exception));
		} else if (errorCount_ == MAX_ERROR_COUNT ) {
			log_.severe("...");
		}
		// The count keeps rising past the limit so successful() still reports failure even when
		// output is suppressed.
		errorCount_++;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		// Fatal errors share the error counter and limit, so any fatal error also makes
		// successful() return false.
		if (errorCount_ < MAX_ERROR_COUNT ) {
			log_.severe(display(exception));
		} else if (errorCount_ == MAX_ERROR_COUNT ) {
			log_.severe("...");
		}
		errorCount_++;
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		if (warningCount_ < MAX_WARNING_COUNT ) {
			log_.warning(display(exception));
		} else if (warningCount_ == MAX_WARNING_COUNT ) {
			log_.warning("...");
		}
		warningCount_++;
	}
	
	/**
	 * Simple pretty printing.
	 * @param exception the parse problem to describe
	 * @return line, column and message as one string
	 */
	private String display(SAXParseException exception) {
		StringBuffer buf = new StringBuffer();
		buf.append("Line " + exception.getLineNumber());
		buf.append(", Column " + exception.getColumnNumber()+": ");
		buf.append(exception.getMessage());
		return buf.toString();
	}


}
