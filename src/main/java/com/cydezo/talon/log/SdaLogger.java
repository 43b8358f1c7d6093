/*
 * Writes sensor events received from an event channel to a text file named after the start time,
 * reporting gaps in sample numbering and keeping only every Nth event. link opens the file through
 * startLogging, and unlink closes it through stopLogging. In between, push sends each sensor event
 * to handleSensorEvent, which writes through println. println falls back to the class logger when
 * no file is open. A property change named decimation sets N while the logger runs.
 */
package com.cydezo.talon.log;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.events.sensor.SensorEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

public class SdaLogger implements PushConsumer, PropertyChangeListener {
    private static Logger log_ = Logger.getLogger(SdaLogger.class.getName());
    
    private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.SENSOR };

    /**
     * Null until startLogging opens a file and again after stopLogging; println checks it to
     * choose between the file and the class logger.
     */
    private PrintWriter outputStream_;

    private int decimationCounter_ = 0;
    private int decimationFactor_ = 1;
    private long sampleId_ = 0;
    private long startTime_;
    private boolean doInitialize_ = false;

    public Event.EventType[] getEventsDesired() {
        return EVENTS_DESIRED;
    }

    /**
     * Shares the object's monitor with startLogging and stopLogging, so the writer cannot be
     * swapped or closed while an event is being written.
     */
    public synchronized void push(Event event) {
        switch (event.getType()) {
        case SENSOR:
            handleSensorEvent((SensorEvent)event);
            break;
        default:
            break;            
        }
    }

    private void handleSensorEvent(SensorEvent sensor) {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        // A gap is reported only when this id does not follow the previous one. Right after
        // startLogging the stored id belongs to an earlier run, so doInitialize_ skips this check
        // once. Example: last id 10 and new id 14 print SkippedSamples: 3.
        if (sampleId_ + 1 != sensor.getSampleId() && 
                !doInitialize_) {
            println(ts.toString() + 
                ": SkippedSamples: " + 
                (sensor.getSampleId() - 1 - sampleId_));
        }
        sampleId_ = sensor.getSampleId();
        
        ++decimationCounter_;
        // With factor 1 every event is written; with factor 3 only every third one is. A factor of
        // zero or below acts like 1, because the counter is at least 1 at this point.
        if (decimationCounter_ >= decimationFactor_) {
            decimationCounter_ = 0;
            println(ts.toString() + ": " + sensor.toString());
        }
        // Cleared after the first event of a run, so gaps are reported from the second event on.
        doInitialize_ = false;
    }
    
    /**
     * Closes any open file first, then opens a new one named from the current date and time. Two
     * starts within the same second produce the same name, and FileOutputStream overwrites that
     * file.
     */
    public synchronized void startLogging() throws FileNotFoundException {
        if (outputStream_ != null) {
            outputStream_.close();
        }
        
        doInitialize_ = true;
        startTime_ = System.currentTimeMillis();
        Timestamp ts = new Timestamp(startTime_);
        DateFormat format = new SimpleDateFormat("yyyyMMdd_kkmmss");
        String filename = format.format(new Date()) + ".txt";
        
        File f = new File(filename);
        log_.info("Open: " + filename);
        // The path is relative, so it resolves against the process working directory;
        // FileNotFoundException propagates to the caller.
        outputStream_ = new PrintWriter(new FileOutputStream(f));
        
        println("# Talon Driver Event Channel Logger");
        println("# startTime = " + ts.toString());
    }
    
    /**
     * Writes a stop-time line before closing; with no file open it only clears the field.
     */
    public synchronized void stopLogging() {
        if (outputStream_ != null) {
            Timestamp ts = new Timestamp(System.currentTimeMillis());
            println("# stopTime = " + ts.toString());
            outputStream_.close();
        }
        outputStream_ = null;
    }

    /**
     * Each line goes to the open file or, when none is open, to the class logger at info level.
     */
    private void println(String line) {
        if (outputStream_ == null) {
            log_.info(line);
        }
        else {
            outputStream_.println(line);
        }
    }

    /**
     * Linking starts a new log file; if it cannot be opened, only a warning is logged and linking
     * still completes.
     */
    public void link(PushConsumer consumer) {
        try {
            startLogging();
        } catch (FileNotFoundException e) {
            log_.warning("Could not open log file");
        }
    }

    public void unlink() {
        stopLogging();
    }

    /**
     * This method gets called when a bound property is changed.
     * 
     * @param evt
     *            A PropertyChangeEvent object describing the event source and
     *            the property that has changed.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // The new value is read as a String holding a decimal integer; a malformed number is
        // logged and the previous factor is kept.
        if (evt.getPropertyName().equals("decimation")) {
            try {
                decimationFactor_ = Integer.parseInt((String)evt.getNewValue());
            }
            catch (NumberFormatException ex) {
                log_.info("Invalid value: " + evt.getNewValue());
            }
        }
    }
}
