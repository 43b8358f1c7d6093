package com.cydezo.util.logging;

import java.io.PrintStream;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Sends log messages to a specific PrintStream.
 * 
 */

class ConsoleHandler extends java.util.logging.StreamHandler {

    /**
     * Constructor accepting an output stream constructor argument.
     * 
     * @param ps the PrintStream to send output to.
     */
    
    ConsoleHandler(PrintStream ps) {
        // Bound to the given stream from the start: a console handler bound to System.err would
        // close System.err when its stream is replaced.
        super(ps, new SimpleFormatter());
    }

    /**
     * Publishes the record and flushes, as a console handler does.
     */
    @Override
    public synchronized void publish(LogRecord record) {
        super.publish(record);
        flush();
    }

    /**
     * Flushes but leaves the stream open, as a console handler does.
     */
    @Override
    public synchronized void close() {
        flush();
    }
}
