/*
 * Hands out sequential tracking numbers from a range kept in a Java properties file, using the
 * keys start, stop, next and warn. The constructor sets defaults of 1 to 999 with next at 1, and
 * load() overrides whichever keys the file contains. next() returns and advances the counter in
 * memory only, so callers must call store() to persist it.
 */
package com.cydezo.megamouth.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class TrackingNumber
{
	private final String filename_;
    private Properties properties_ = new Properties();
	
	public TrackingNumber(String filename)
	{
		filename_ = filename;
		properties_.setProperty("start", "1");
		properties_.setProperty("stop",  "999");
		properties_.setProperty("next",  "1");
		properties_.setProperty("warn",  "1000");
	}
    
	public void load() throws TrackingNumberException
    {
    	try
        {
            InputStream inStream = new FileInputStream(filename_);
            properties_.load(inStream);
            inStream.close();
        }
        catch(IOException ex)
        {
            throw new TrackingNumberException(ex);
        }
    }
	
	public void store() throws TrackingNumberException
    {
		try
		{
			OutputStream outStream = new FileOutputStream(new File(filename_));
			properties_.store(outStream, "Tracking number data store");
			outStream.close();
		}
		catch(IOException ex)
		{
			throw new TrackingNumberException(ex);
		}
    }

    public long next() throws TrackingNumberException
    {
    	// Refuses once next has passed stop; for example stop 999 and next 1000 throws without
    	// advancing.
    	long stop = Long.valueOf(properties_.getProperty("stop"));
    	long next = Long.valueOf(properties_.getProperty("next"));
    	
    	if (next > stop)
    	{
    		throw new TrackingNumberException(null);
    	}
    	
    	properties_.setProperty("next", Long.toString(next+1));
    	return next;
    }

    public long remaining()
    {
    	long stop = Long.valueOf(properties_.getProperty("stop"));
    	long next = Long.valueOf(properties_.getProperty("next"));
    	
    	// The count includes stop itself: next 998 and stop 999 leave 2.
    	return stop-next+1;
    }

    public boolean doWarn()
    {
    	long warn = Long.valueOf(properties_.getProperty("warn"));
    	// With the default warn of 1000 over the default 999-number range, this is true even for a
    	// fresh range.
    	return remaining() < warn;
    }
}
