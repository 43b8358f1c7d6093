package com.cydezo.util.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Log formatter that prints out the message only, without any indication as
 * to the source or severity of the message.
 * 
 */
 
public class BarebonesFormatter extends Formatter{

    /**
     * Take the attempt to log and produce a string.
     * 
     * @param record Represents a single log to be logged.
     * 
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    
    @Override
    public String format(LogRecord record) {
        // Only the raw message is used, so parameters and the level are dropped; a newline is
        // appended so each record ends its own line.
        return record.getMessage() + "\n";
    }
    
}
