package com.cydezo.util.logging;

import java.io.PrintStream;

/**
 * Sends log messages to a specific PrintStream.
 * 
 */

class ConsoleHandler extends java.util.logging.ConsoleHandler {

    /**
     * Constructor accepting an output stream constructor argument.
     * 
     * @param ps the PrintStream to send output to.
     */
    
    ConsoleHandler(PrintStream ps) {
        super();
        
        // The base constructor binds to System.err; replacing the output stream afterwards
        // redirects this handler to the given stream.
        this.setOutputStream(ps);
    }
}
