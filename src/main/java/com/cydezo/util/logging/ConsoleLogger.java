package com.cydezo.util.logging;

import java.io.PrintStream;
import java.util.logging.Logger;

/** 
 * Generates a java.util.logging.Logger object that prints messages to a
 * specific PrintStream.
 * 
 */
public class ConsoleLogger {
    /**
     * Disable the default constructor (class will be static).
     */
    
    private ConsoleLogger() {}
    
    /**
     * Generate a logger that sends its messages to System.out.
     * 
     * @return the logger.
     */
    
    public static Logger getSysoutLogger() {
        return getLogger(System.out);
    }
    
    /**
     * Generate a logger that sends its messages to a PrintStream.
     * 
     * @param ps the PrintStream to write messages to.
     * 
     * @return a logger that will output messages to the print stream.
     */

    public static Logger getLogger(PrintStream ps) {
        // An anonymous logger is used so repeated calls never share handlers, and each returned
        // logger writes to exactly one stream.
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        
        ConsoleHandler sysout = new ConsoleHandler(ps);
        // ConsoleFormatter replaces the handler's default formatter for every record.
        sysout.setFormatter(new ConsoleFormatter());
        

        log.addHandler(sysout);
        
        return log;
    }
}
