package com.cydezo.motionStudio;

import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.device.SequenceNumberTracker;
import com.cydezo.fsp.hid.hidRoot.BodyFrameMotionReportEvent;
import com.cydezo.fsp.hid.hidRoot.BodyUserFrameMotionReportEvent;
import com.cydezo.fsp.hid.hidRoot.MotionEngineOutputEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * A class to read and write FSRK motion data log files.
 *
 */
public class FsrkDataLog {
    
    /**
     * Width each number is right-justified to in a written row; longer numbers are written in
     * full, so columns stay aligned only up to this many characters.
     */
    private static final int NUMBER_LENGTH = 8;
    
    private static final String FILENAME_EXTENSION = "csv";
    private static final String SUBDIRECTORY = "Motion Logs";
    
    private File file_ = null;
    private PrintWriter outputStream_ = null;
    private BufferedReader inFile_ = null;
    
    /**
     * Replaced in openForWrite so duplicate and loss detection starts fresh for each written file.
     */
    private SequenceNumberTracker sequence_ = new SequenceNumberTracker();
    private BodyFrameMotionReportEvent body_ = new BodyFrameMotionReportEvent();
    private UserFramePositionReportEvent user_ = new UserFramePositionReportEvent();
    private int lostPackets_ = 0;
    private int[] mouse_ = {0, 0};
    
    private int sequenceNumberOffset_ = 0;
    /**
     * -1 means no data row has been read yet; advance() takes the first row's ID as the base for
     * renumbering.
     */
    private int initialSequenceNumber_ = -1;
    
    /**
     * Select the input or output file.
     * 
     * @param open If true select an input file. Otherwise select an output file.
     * @return The selected filename.
     */
    static public String select(boolean open) {
        // An empty string is passed when selecting a file to open and null when selecting one to
        // save; the two modes depend on this distinction.
        if (open) return DriverUtilities.selectFile(open, SUBDIRECTORY, FILENAME_EXTENSION, "");
        return DriverUtilities.selectFile(open, SUBDIRECTORY, FILENAME_EXTENSION, null);
    }

    /**
     * Open a file for reading.
     * 
     * @param filename The name of a FSRK data log file.
     * @return True if successfully opened.
     * @throws FileNotFoundException Possibly.
     */
    public boolean openForRead(String filename) throws FileNotFoundException {
        // Reset so a reopened file is renumbered from its own first row, not from the previous
        // file's.
        initialSequenceNumber_ = -1;
        file_ = new File(filename);
        inFile_ = new BufferedReader(new FileReader(file_));
        
        // Skip the header
        String line = getNextLine();
        // Skips lines up to and including the second row starting with '=', which closes the
        // header block that openForWrite writes. The line that follows is the column-name row,
        // which the next read discards. A file without that second '=' row makes getNextLine
        // return null, and line.length() then throws.
        for (line = getNextLine(); (line.length() < 1) || (line.charAt(0) != '='); line = getNextLine()) {};
        line = getNextLine();
        return true;
    }
    
    /**
     * Get the most recently read body frame motion report.
     * 
     * @return The most recently read body frame motion report.
     */
    public BodyFrameMotionReportEvent getBodyFrame() {return body_;}
    
    /**
     * Get the most recently read user frame motion report.
     * 
     * @return The most recently read user frame motion report.
     */
    public UserFramePositionReportEvent getUserFrame() {return user_;}
    
    /**
     * Advance to the next motion report.
     * 
     * @return True if there are more reports.
     * @see getBodyFrame(), getUserFrame()
     */
    public boolean advance() {
        String line = getNextLine();
        if (line == null) return false;
        // Splits on any run of commas and spaces. Fields are space-padded and the last field has
        // no trailing comma, so "    12,     -3,       0" becomes "12", "-3", "0".
        String [] fields = line.split("[, ]+");
        int seqNum = Integer.parseInt(fields[0]);
        int [] data = new int [fields.length];
        // Every field, including the trailing lost-packet count, must parse as an int. A row with
        // fewer than 16 fields makes the data[] indexing below throw.
        for (int i = 0; i < data.length; ++i) {data[i] = Integer.parseInt(fields[i]);}
        
        if (initialSequenceNumber_ < 0) initialSequenceNumber_ = seqNum;
        // Renumbers so the first row gets the offset and later rows keep their original spacing.
        // With an offset of 500 and a first ID of 1200, a row with ID 1203 becomes 503.
        seqNum = sequenceNumberOffset_ + seqNum - initialSequenceNumber_;
        // Columns 1-6 hold body-frame acceleration and angular velocity, 7-8 the pointer counts,
        // 9-11 the linear position and 12-15 the angular position. The pointer counts are shared
        // by both events.
        body_ = new BodyFrameMotionReportEvent(seqNum, 
                new int [] {data[1], data[2], data[3]}, 
                new int [] {data[4], data[5], data[6]}, 
                new int [] {data[7], data[8]}, 0, 0);
        user_ = new UserFramePositionReportEvent(seqNum, 
                new int [] {data[9], data[10], data[11]}, 
                new int [] {data[12], data[13], data[14], data[15]},
                new int [] {data[7], data[8]}, 0, 0);
        return true;
    }
    
    /**
     * Set the sequence number offset to be applied when reading.
     * 
     * @param offset The sequence number offset to be applied.
     */
    public void setSequenceNumberOffset(int offset) {sequenceNumberOffset_ = offset;}
    
    /**
     * Get the next line to be read.
     * 
     * @return A String containing the next line to be read.
     */
    private String getNextLine() {
        String line = null;
        try {
            // ready() returning false is treated as end of file. A reader that is not ready ends
            // the read the same way as an I/O error, by returning null.
            if (!inFile_.ready()) return null;
            line = inFile_.readLine();
        }
        catch (IOException ex) {return null;}
        return line;
    }
    
    /**
     * Open a file for writing.
     * 
     * @param filename The name of a file.
     * @return True if successfully opened.
     * @throws FileNotFoundException Possibly.
     */
    public boolean openForWrite(String filename) throws FileNotFoundException {
        if (filename == null) throw new FileNotFoundException("Null filename specified.");
        if (filename.isEmpty()) throw new FileNotFoundException("Empty filename specified.");
        file_ = new File(filename);
        sequence_ = new SequenceNumberTracker();
        outputStream_ = new PrintWriter(new FileOutputStream(file_));
        // The constructor either returns an object or throws, so this branch never returns false.
        if (outputStream_ == null) return false;
        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        outputStream_.println("===========================================");
        outputStream_.println("Motion Data Log");
        outputStream_.println("Date: " + formatter.format(new Date()));
        outputStream_.println("");
        outputStream_.println("Frequency (Hz): " + 125.0);
        outputStream_.println("Linear Acceleration Multiplier (m/s^2): 0.001");
        outputStream_.println("Angular Velocity Multiplier (rad/s): 0.001");
        outputStream_.println("Linear Position Multiplier (m): 0.001");
        // 0.00006103515625 is 1/16384, so a raw quaternion value of 16384 represents 1.0.
        outputStream_.println("Angular Position Multiplier (unit quaternion): 0.00006103515625");
        outputStream_.println("===========================================");
        // Column order here must match both the order logSample writes fields in and the indices
        // advance() reads them from.
        outputStream_.println("ID,     LinAccX, LinAccY, LinAccZ, AngVelX, AngVelY, AngVelZ, MickeyX, MickeyY, LinPosX, LinPosY, LinPosZ, AngPosW, AngPosX, AngPosY, AngPosZ, Lost Packets");
        return true;
    }
    
    /**
     * Close the file.
     * 
     * @return True.
     */
    public boolean close() {
        if (outputStream_ != null) {
            outputStream_.close();
            outputStream_ = null;
        }
        if (inFile_ != null) {
            try {inFile_.close();}
            catch (IOException ex) {}
            inFile_ = null;
        }
        return true;
    }

    /**
     * Add (i.e. write) a body frame motion report to the file.
     * 
     * @param ev The report to write.
     */
    public void add(BodyFrameMotionReportEvent ev) {
        // Duplicate sequence numbers neither write a row nor update the loss count, but the event
        // still becomes the stored body report.
        body_ = ev;
        if (!sequence_.isDuplicate(ev.getSequenceNumber())) {
            lostPackets_ = sequence_.update(ev.getSequenceNumber());
            mouse_ = ev.getPointerDataRaw();
            // The written row pairs this body report with the most recently stored user report, so
            // that user data may come from an earlier sequence number.
            logSample();
        }
    }

    /**
     * Add (i.e. write) a user frame motion report to the file.
     * 
     * @param ev The report to write.
     */
    public void add(UserFramePositionReportEvent ev) {
        user_ = ev;
        if (!sequence_.isDuplicate(ev.getSequenceNumber())) {
            lostPackets_ = sequence_.update(ev.getSequenceNumber());
            mouse_ = ev.getPointerDataRaw();
            logSample();
        }
    }

    /**
     * Add (i.e. write) a motion engine output report to the file.
     * 
     * @param ev The report to write.
     */
    public void add(MotionEngineOutputEvent ev) {
        // Sequence tracking is updated even when no file is open, which keeps the loss count
        // continuous across a later openForWrite.
        if (!sequence_.isDuplicate(ev.getSequenceNumber())) {
            lostPackets_ = sequence_.update(ev.getSequenceNumber());
            if (outputStream_ == null) return;
            StringBuffer buf = new StringBuffer();
            // The ID column is the tracker's value, not the event's raw sequence number.
            buf.append(Long.toString(sequence_.getSequenceNumber()) + ",");
            addStr(buf, ev.getLinearAccelerationRaw());
            addStr(buf, ev.getAngularVelocityRaw());
            addStr(buf, ev.getPointerDataRaw());
            // This row puts temperature where other rows put linear position, so the column
            // headings do not describe it and advance() would read it as position.
            addStr(buf, ev.getTemperatureRaw());
            addStr(buf, ev.getAngularPositionRaw());
            fillStr(buf, NUMBER_LENGTH, Integer.toString(lostPackets_));
            outputStream_.println(buf.toString());
        }
    }
    
    /**
     * Add (i.e. write) a body and user frame motion report to the file.
     * 
     * @param ev The report to write.
     */
    public void add(BodyUserFrameMotionReportEvent ev) {
        if (!sequence_.isDuplicate(ev.getSequenceNumber())) {
            lostPackets_ = sequence_.update(ev.getSequenceNumber());
            if (outputStream_ == null) return;
            StringBuffer buf = new StringBuffer();
            buf.append(Long.toString(sequence_.getSequenceNumber()) + ",");
            addStr(buf, ev.getLinearAccelerationRaw());
            addStr(buf, ev.getAngularVelocityRaw());
            addStr(buf, ev.getPointerDataRaw());
            addStr(buf, ev.getLinearPositionRaw());
            addStr(buf, ev.getAngularPositionRaw());
            fillStr(buf, NUMBER_LENGTH, Integer.toString(lostPackets_));
            outputStream_.println(buf.toString());
        }
    }
    
    /**
     * Called upon receipt of a body frame motion report or user frame motion report.
     */
    private void logSample() {
        // Writes nothing while no output file is open; sequence tracking in the callers has
        // already been updated.
        if (outputStream_ == null) return;
        StringBuffer buf = new StringBuffer();
        // Row layout: ID, then each value padded and followed by a comma, then the lost-packet
        // count with no trailing comma.
        buf.append(Long.toString(sequence_.getSequenceNumber()) + ",");
        addStr(buf, body_.getLinearAccelerationRaw());
        addStr(buf, body_.getAngularVelocityRaw());
        addStr(buf, mouse_);
        addStr(buf, user_.getLinearOffsetRaw());
        addStr(buf, user_.getAngularOffsetRaw());
        fillStr(buf, NUMBER_LENGTH, Integer.toString(lostPackets_));
        outputStream_.println(buf.toString());
    }

    /**
     * Add (i.e. write) a list of numbers to the StringBuffer.
     * 
     * @param buf A StringBuffer to which to add some numbers.
     * @param data The data to be added to the file.
     */
    private void addStr(StringBuffer buf, int [] data) {
        for (int i = 0; i < data.length; ++i) {
            String str = Integer.toString(data[i]);
            fillStr(buf, NUMBER_LENGTH, str);
            buf.append(",");
        }
    }

    /**
     * Add (i.e. write) a number, right justified in a field of specified length.
     * 
     * @param buf A StringBuffer to which to add some spaces and a number.
     * @param length The length of the field. If length is less than the length of str, no spaces are added.
     * @param str The number to be added to the StringBuffer.
     */
    private void fillStr(StringBuffer buf, int length, String str) {
        // Pads on the left: with a length of 8, "-42" becomes five spaces followed by "-42".
        for (int j = str.length(); j < length; ++j) buf.append(" ");
        buf.append(str);
    }
}
