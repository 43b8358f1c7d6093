package com.cydezo.util.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes only the formatted message of each record; callers end their messages with "\n".
 */
public class ConsoleFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		// No level, time or newline is added; messages without "\n" run together.
		return formatMessage(record);
	}
}
