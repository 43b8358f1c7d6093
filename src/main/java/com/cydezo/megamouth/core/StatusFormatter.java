/*
 * Acts as a log sink for the status pane rather than a plain formatter. publish styles each record
 * by level, appends a header and an indented body to the StatusTextPane's document, and passes a
 * plain-text copy to its own logger. formatMessage looks the message up in the record's bundle and
 * applies MessageFormat only when parameters and placeholders are present. Three custom levels
 * mark test results.
 */
package com.cydezo.megamouth.core;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.XMLFormatter;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class StatusFormatter extends XMLFormatter {
	/**
	 * Values 950, 951 and 952 sit between WARNING (900) and SEVERE (1000), so publish has to test
	 * them before its range checks.
	 */
	public static final Level RESULT_INFO = Level.parse(Integer.toString(
			Level.WARNING.intValue() + 50));
	public static final Level RESULT_GREEN = Level.parse(Integer.toString(
			Level.WARNING.intValue() + 50 + 1));
	public static final Level RESULT_RED = Level.parse(Integer.toString(
			Level.WARNING.intValue() + 50 + 2));

	private final Logger log_ = Logger.getLogger(StatusFormatter.class.getName());

	private final StatusTextPane doc_;
	/**
	 * Records below this level are left out of the pane but are still logged.
	 */
	private final Level userLevel_;

	//---------------------------------------------------------------------------

	public StatusFormatter(StatusTextPane doc, Level userLevel) {
		doc_ = doc;
		userLevel_ = userLevel;
	}

	//---------------------------------------------------------------------------

	public void publish(LogRecord record) {
		SimpleAttributeSet hdrAttr = new SimpleAttributeSet();
		// An empty attribute set gives the default size, 12, so headers come out at 15 and result
		// bodies at 18.
		final int defaultFontSize = StyleConstants.getFontSize(hdrAttr);
		StyleConstants.setItalic(hdrAttr, false);
		StyleConstants.setBold(hdrAttr, true);
		StyleConstants.setUnderline(hdrAttr, true);
		StyleConstants.setFontSize(hdrAttr, (int) (defaultFontSize * 1.25F));

		boolean displayHdr = true;

		SimpleAttributeSet bodyAttr = new SimpleAttributeSet();
		StyleConstants.setItalic(bodyAttr, false);
		StyleConstants.setBold(bodyAttr, false);
		StyleConstants.setUnderline(bodyAttr, false);
		StyleConstants.setFontSize(bodyAttr, defaultFontSize);

		// Expects at least one parameter, whose class name heads the entry.
		String hdr = record.getParameters()[0].getClass().getSimpleName() +
				" : " + record.getLevel().toString() + "\n";
		String body = "   " + formatMessage(record);
		// Indents each later non-empty line by three spaces; for example, "a\nb" becomes "   a\n
		// b" before the final newline is added.
		body = body.replaceAll("\n(.)", "\n   $1");
		body += "\n";

		// Result levels drop the header and show only a larger coloured body.
		if (record.getLevel() == RESULT_GREEN) {
			StyleConstants.setForeground(bodyAttr, Color.GREEN);
			StyleConstants.setFontSize(bodyAttr, (int) (defaultFontSize * 1.5F));
			displayHdr = false;
		} else if (record.getLevel() == RESULT_RED) {
			StyleConstants.setForeground(bodyAttr, Color.RED);
			StyleConstants.setFontSize(bodyAttr, (int) (defaultFontSize * 1.5F));
			displayHdr = false;
		} else if (record.getLevel() == RESULT_INFO) {
			StyleConstants.setForeground(hdrAttr, Color.BLACK);
			hdr = new StringBuilder().append(record.getParameters()[0].getClass().
					getSimpleName()).append(" : ").append("RESULT").append("\n").toString();
		} else if (record.getLevel().intValue() >= Level.SEVERE.intValue()) {
			StyleConstants.setForeground(hdrAttr, Color.RED);
		} else if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
			StyleConstants.setForeground(hdrAttr, Color.MAGENTA);
		} else {
			StyleConstants.setForeground(hdrAttr, Color.BLACK);
		}

		if (userLevel_.intValue() <= record.getLevel().intValue()) {
			try {
				DefaultStyledDocument doc = (DefaultStyledDocument) doc_.
						getDocument();
				if (displayHdr) {
					doc.insertString(doc.getLength(), hdr, hdrAttr);
				}
				doc.insertString(doc.getLength(), body, bodyAttr);
				// The body always ends with a newline, so length minus one is valid, and the caret
				// at the end keeps the newest text in view.
				doc_.setCaretPosition(doc.getLength() - 1);
			} catch (BadLocationException ex) {
			} // Ignore it for now.
		}

		// Write this record to the logger with an easier format.
		log_.log(record.getLevel(), hdr + "   " + record.getMessage() + "\n" + body);
	}

	//---------------------------------------------------------------------------

	@Override
	public synchronized String formatMessage(LogRecord record) {
		String format = record.getMessage();
		ResourceBundle catalog = record.getResourceBundle();
		// Without a bundle, or when the key is missing, the raw message serves as the pattern.
		if (catalog != null) {
			try {
				format = catalog.getString(record.getMessage());
			} catch (MissingResourceException ex) {
				format = record.getMessage();
			}
		}
		try {
			Object parameters[] = record.getParameters();
			// With no parameters the text is returned untouched, so literal braces survive.
			if (parameters == null || parameters.length == 0) {
				return format;
			}
			// Only format when the message contains a "{" followed by a
			// digit, i.e. a MessageFormat parameter reference.
			if (!Pattern.compile("\\{\\d").matcher(format).find()) {
				return format;
			} else {
				// For example, "Took {0} s" with parameter 5 gives "Took 5 s".
				return MessageFormat.format(format, parameters);
			}
		} catch (PatternSyntaxException ps) {
		} catch (IllegalArgumentException ia) {
		}
		// A malformed pattern makes MessageFormat throw IllegalArgumentException, which is caught,
		// so the unformatted text is shown instead.
		return format;
	}
}
