package com.cydezo.util.datalog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Abstract class for DataLogProcessors to extend.  Provides functionality for 
 * creating DataLogProcessors of different file types, such as dsf and xml, 
 * and will handle the writing to file.  Manages channels and their components.
 */
public abstract class DataLogProcessor
{
    /**
     * Target width for right-aligned CSV values. Values that are longer are never cut.
     */
    protected static final int NUMBER_LENGTH = 12;

    // logger for reporting errors and debug information
    private static Logger log_ = Logger.getLogger(DataLogProcessor.class
            .getName());

    // File and streams are used to read from and write to the file of interest
    private String filename_ = null;
    private File file_ = null;
    /**
     * Holds the ".part" file while logging, and the final file only while finish() runs.
     */
    private PrintStream out_ = null;
    private BufferedReader inFile_ = null;

    // Channels keeps track of the channels that we are processing data for
    // and the components within those channels that we have
    private ArrayList<Channel> channels_ = null;

    /**
     * A fixed locale keeps the decimal separator a point. A comma would clash with the comma
     * separators in CSV and DSF output.
     */
    private NumberFormat formatter_ = NumberFormat.getInstance(Locale.US);
    private String[] extraHeaders_ = null;

    /**
     * While set, the entry methods write nothing. Data is blocked as soon as finish() starts, so
     * only writeIntro and the copied lines reach the final file.
     */
    private boolean lock_ = false;

    /**
     * Initialize the DataLogProcessor.
     */
    public DataLogProcessor()
    {
        channels_ = new ArrayList<Channel>();

        // Grouping is turned off so that 12345.6 comes out as "12345.6", not "12,345.6", which
        // would break the comma-separated formats.
        formatter_.setGroupingUsed(false);
        // Lets fractional digits show up to this limit.
        formatter_.setMaximumFractionDigits(30);
    }

    /**
     * Factory method for creating DataLogProcessors for different file
     * extensions.
     * 
     * @param extension Name of the file extension to be associated
     * with this processor.
     * 
     * @return DataLogProcessor of the particular format, or null if the
     * extension is not supported.
     */
    public static DataLogProcessor createProcessor(String extension)
    {
        // Throws NullPointerException if extension is null. Matching is case-sensitive, so "CSV"
        // is not supported.
        if (extension.equals("csv")) {
            return new CsvLogProcessor();
        } else if (extension.equals("dsf")) {
            return new DsfLogProcessor();
        } else if (extension.equals("xml")) {
            return new XmlLogProcessor();
        } else {
            log_.warning("DataLog: Unsupported file extension.");
            return null;
        }
    }

    /**
     * Creates a channel.
     * 
     * @param channelName Name of the channel to be created.
     */
    public void createChannel(String channelName)
    {
        Channel thisChannel = new Channel(channelName);
        channels_.add(thisChannel);
    }

    /**
     * Creates a channel.
     * 
     * @param channelName Name of the channel to be created.
     * @param components Components associated with the channel.
     */
    public void createChannel(String channelName, String[] components)
    {
        Channel thisChannel = new Channel(channelName);
        thisChannel.addComponents(components);
        channels_.add(thisChannel);
    }

    /**
     * Creates a channel.
     * 
     * @param channelName Name of the channel to be created.
     * @param components Components associated with the channel.
     * @param units Channel units. 
     */
    public void createChannel(String channelName, String[] components, String units)
    {
        Channel thisChannel = new Channel(channelName);
        thisChannel.addComponents(components);
        thisChannel.setUnits(units);
        channels_.add(thisChannel);
    }

    /**
     * Sets the units for a channel.
     * 
     * @param channelName Name of the channel to associate with these units.
     * @param units Units of the channel.
     */
    public void setUnits(String channelName, String units)
    {
        for (Channel c : channels_) {
            // Only the first channel with a matching name is updated. If no channel matches,
            // nothing happens.
            if (c.getName().equals(channelName)) {
                c.setUnits(units);
                break;
            }
        }
    }

    /**
     * Opens a file for reading or writing.
     * 
     * @param filename Name of the file to open.
     * @param read True to open the file for reading, false for writing.
     * @return boolean On success, returns true. On failure, returns either
     * an exception or false.
     * @throws FileNotFoundException Thrown if the file is not found.
     */
    public boolean openFile(String filename, boolean read)
            throws FileNotFoundException
    {

        // Opening a new file closes the previous streams first. close() leaves file_ as it is, so
        // this check stays true after the first open.
        if (file_ != null) {
            close();
        }

        filename_ = filename;

        if (read) {
            // Opening for read throws FileNotFoundException if the file is missing, before
            // seekToContent runs.
            file_ = new File(filename_);

            inFile_ = new BufferedReader(
                    new FileReader(file_));

            // Call this function that is implemented by those classes that
            // extend DataLogProcessor. If content is to be read from the file,
            // the position of 'inFile_' must be moved to the start of the
            // content, with the header information ignored.
            seekToContent();

            lock_ = false;

            return true;
        } else {
            // Creates a temporary file to work with
            file_ = new File(filename_ + ".part");

            out_ = new PrintStream(file_);
            // PrintStream's constructor either returns an object or throws, so this branch is
            // never taken.
            if (out_ == null)
                return false;
            lock_ = false;
            return true;
        }
    }

    /**
     * Gives the string representation of a double value, with a decimal point.
     * @param data double data value
     * @return the value as a string
     */
    public String getFormattedString(double data)
    {
        // Shared by all calls on this processor, and NumberFormat is not thread-safe.
        return formatter_.format(data);
    }

    /**
     * Close the file that is currently open.
     * 
     * @return boolean On success, returns true.
     */
    public boolean close()
    {
        // Also resets filename_, so finish() cannot run after close().
        if (out_ != null) {
            out_.close();
            out_ = null;
        }
        
        if(inFile_ != null)
        {
        	// Errors from closing the reader are ignored so that close() always returns true.
        	try
        	{
        		inFile_.close();
        	}
        	catch(IOException ex)
        	{
        		
        	}
        	
        	inFile_ = null;
        }
        
        filename_ = null;
        
        return true;
    }
    
    /**
     * This function finishes writing to a log file by adding all of the content to 
     * the beginning of the file.  This means that the logger can log information to 
     * disk as it comes in and will dump the contents to the produced file on the close
     * of the file instead of after logging.  In the case of errors or crashes, the
     * file will still be available up to the point when the system crashed.  It is then
     * up to the user to strip out the last entry.
     * 
     * @return True on success, false on fail.
     */
    public boolean finish()
    {
        // Locking first keeps log calls made during the rewrite out of the output.
        lock_ = true;
        // With nothing open for writing there is nothing to finish, so this only closes.
        if(out_ == null)
        {
            return close(); 
        }
    	
    	try
    	{
        	// Close off the open stream
        	out_.close();
        	
        	// get a reference to the real file
        	File newFile = new File(filename_);
        	
        	// Open the appropriate stream for writing.
        	out_ = new PrintStream(newFile);
        	
        	// Write all the header and intro information needed
        	// for each format.
        	writeIntro();
        	
        	String inputLine = null;
        	
        	// Switch the part file to be for reading now.
	        file_ = new File(filename_ + ".part");
	
	        // file_ now points to the .part file, so it can be deleted after copying.
	        inFile_ = new BufferedReader(
	                new FileReader(file_));
        	
	        // Append the log file information.
        	while(((inputLine = inFile_.readLine()) != null))
        	{
        		// Lines are written with "\n", so line endings may differ from the original.
        		writeStringLn(inputLine);
        	}
        	
        	// Close off the readable stream
        	inFile_.close();
        	inFile_ = null;
        	
        	// PrintStream keeps its write errors, such as a full disk, to itself.
        	if (out_.checkError())
        		throw new IOException("Could not write " + filename_);
        	
        	// Close off the written part file
        	out_.close();
        	out_ = null;
        	
        	// Delete the part file.
        	file_.delete();
        	
        	// return true, you finished without an exception
        	return true;
    	}
    	catch(IOException ex)
    	{
    		// If an error occurs partway, the target file may be partly written and the .part file
    		// is kept.
    		log_.warning("Failed to finish log file: " + ex.getMessage());
    		return false;
    	}
    	finally
    	{
    		// Runs on both paths. It closes any streams still open and clears filename_. The
    		// processor stays locked until openFile is called again.
    		this.close();
    	}
    }

    /**
     * Write a string to file, as determined by the file type.
     * 
     * @param str The string to be written.
     */
    protected void writeString(String str)
    {
        // Writes are dropped quietly when no output file is open.
        if (out_ == null)
            return;
        out_.append(str);
    }

    /**
     * Writes a string to file, as determined by the file type, and
     * appends an end-of-line character.
     * 
     * @param str The string to be written.
     */
    protected void writeStringLn(String str)
    {
        writeString(str + "\n");
    }

    /**
     * Sets the extra information desired to be written into headers.
     * @param headerValues Extra information associated with the file.
     */
    public void addExtraHeaderInfo(String[] headerValues)
    {
        extraHeaders_ = headerValues;
    }

    /**
     * Gets the extra information associated with the file.
     * @return Extra headers written to the file.
     */
    public String[] getExtraHeaders()
    {
        return extraHeaders_;
    }

    /**
     * Get an array of the channels currently associated with
     * the file.
     * 
     * @return Channels associated with the file.
     */
    protected Channel[] getChannels()
    {
        // Returns a fresh array, so changing the array does not change the list of channels.
        return channels_.toArray(new Channel[channels_.size()]);
    }

    protected boolean isLocked()
    {
        return lock_;
    }

    protected void lock()
    {
        lock_ = true;
    }

    protected void unlock()
    {
        lock_ = false;
    }

    /**
     * Write the intro information associated with each file type, as
     * determined by the class implementing this abstract class 
     * (xml, dsf, etc).
     */
    public abstract void writeIntro();

    /**
     * Adds a comment to the file being written.
     * @param comment Comment to be added.
     */
    public abstract void addComment(String comment);

    /**
     * Indicates the beginning of an entry addition to file.
     * 
     * @param timestamp Time associated with the file entry.
     */
    public abstract void startEntry(long timestamp);

    /**
     * Adds an entry.
     * 
     * @param channelNumber The channel number -- this is an index in the
     * array of channels.
     * @param data This is the data to be written for the channel.
     */
    public abstract void addData(int channelNumber, double data);
    /**
     * Writes several values for one channel, one for each component.
     */
    public abstract void addData(int channelNumber, double[] data);

    /**
     * Write any formatting information needed to terminate the entry
     * for the particular file type being used.
     */
    public abstract void endEntry();

    /**
     * Skips over the header information of a file, as determined by
     * the file type. After running this method, 'inFile_' should
     * point to the first line of the actual data content.
     */
    public abstract void seekToContent();

    /**
     * Represents a channel in a data log.
     */
    protected class Channel
    {
        private String name_ = null;
        private ArrayList<String> components_ = null;
        private String units_ = null;

        /**
         * Creates a channel with the specified name.
         * 
         * @param name Name of the channel.
         */
        public Channel(String name)
        {
            name_ = name;
        }

        /**
         * Add a component to the channel.
         * @param label Name of the component.
         */
        public void addComponent(String label)
        {
            // The list is created on first use, so a channel with no components reports null
            // rather than an empty array.
            if (components_ == null) {
                components_ = new ArrayList<String>();
            }
            components_.add(label);
        }

        /**
         * Add multiple components to the channel.  Assumes each component
         * will have the same units.
         * 
         * @param labels Labels of the components.
         */
        public void addComponents(String[] labels)
        {
            // A null labels array throws NullPointerException. An empty one leaves the channel
            // reporting null components.
            for (String label : labels) {
                addComponent(label);
            }
        }

        /**
         * Sets the units of the components in this channel.
         * @param units Units associated with this channel.
         */
        public void setUnits(String units)
        {
            units_ = units;
        }

        /**
         * Return the channel name.
         * 
         * @return Channel name.
         */
        public String getName()
        {
            return name_;
        }

        /**
         * Return the component labels associated with this channel.
         * 
         * @return Component labels, or null if the channel has none.
         */
        public String[] getComponents()
        {
            if (components_ != null) {
                return components_.toArray(new String[components_.size()]);
            } else {
                return null;
            }
        }

        /**
         * Return the units associated with this channel.
         * 
         * @return Channel units.
         */
        public String getUnits()
        {
            return units_;
        }
    }
}
