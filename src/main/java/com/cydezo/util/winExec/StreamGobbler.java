/*
 * Drains an input stream on its own thread, line by line, copying each line to an optional output
 * stream and collecting it in a buffer that toString returns. The thread is started, then joined
 * once the stream ends, before toString holds the full text.
 */
package com.cydezo.util.winExec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamGobbler extends Thread {
	private static Logger log_ = Logger.getLogger(StreamGobbler.class.getName());
    private final InputStream inputStream_;
    private final OutputStream outputStream_;
    /**
     * StringBuffer is synchronized, so toString from another thread can read while run is still
     * appending.
     */
    private final StringBuffer buf_ = new StringBuffer();
    
    StreamGobbler(InputStream is, OutputStream redirect) {
        this.inputStream_ = is;
        this.outputStream_ = redirect;
    }

    /**
     * Consumes the input stream line by line, copying each line to the
     * redirect stream (if any) and to the internal buffer.
     */
    @Override
    public void run() {
    	try{
    		PrintWriter pw = null;
    		if (outputStream_ != null) {
    			pw = new PrintWriter(outputStream_);
    		}
    		InputStreamReader isr = new InputStreamReader(inputStream_);
    		BufferedReader br = new BufferedReader(isr);
    		String line = null;
   			// Lines are rejoined with "\n" whatever separator the stream used.
   			while ((line = br.readLine()) != null) {
   				if (pw != null) {
   					pw.println(line);
   				}
   				buf_.append(line);
   				buf_.append("\n");    			
   			}
   			if (pw != null) {
   				// The PrintWriter is flushed but never closed, leaving the redirect stream open
   				// for its owner to close.
   				pw.flush();
    		}
    	} 
    	catch (IOException ioe) {
    		log_.log(Level.WARNING, "Could not gobble", ioe);
    	}
    }

    @Override
    public String toString(){
    	return(buf_.toString());
    }
}
