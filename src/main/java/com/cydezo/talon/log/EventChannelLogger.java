package com.cydezo.talon.log;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;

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
import java.util.HashMap;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * This class subscribes to events from the Event Channel and, upon request,
 * dumps them to a log file.
 */
public class EventChannelLogger implements PushConsumer, PropertyChangeListener {

	private static Logger log_ = Logger.getLogger(EventChannelLogger.class.getName());
	private final Event.EventType[] eventsDesired_;
	private boolean[] eventsEnabled_;
	private long startTime_;
	private PrintWriter outputStream_;
	private String title_ = "";
	private String description_ = "";
	private String tremorTask_ = "";
	private String comment_ = "";
	private final HashMap<String, TremorTasks> tremorTaskMap_ = new HashMap<String, TremorTasks>();
	private boolean isLogging_ = false;

	/**
	 * Construct an instance of the logger.
	 */
	public EventChannelLogger() {
		// The logger asks for every event type; filtering happens later in push against
		// eventsEnabled_, indexed by each type's ordinal.
		eventsDesired_ = Event.EventType.values();
		// One flag per event type, all true, so every type is logged until the selector dialog or
		// an "eventToLog" property changes it.
		eventsEnabled_ = new boolean[Event.EventType.values().length];
		for (int i = 0; i < eventsDesired_.length; i++) {
			eventsEnabled_[i] = true;
		}
	}

	private void populateTremorTasks() {
		// Cleared first so repeated link calls rebuild the map rather than stack duplicate sets.
		tremorTaskMap_.clear();
		TremorTasks tasks;

		// add a set of tasks
		tasks = new TremorTasks();
		// Each step's text is one "Name=value" line per field; TremorTaskGuide receives these sets
		// when link looks up tremorTask_.
		tasks.add("Set0:Step1", "Path=0\nVelocity=0\nHeading=0\nElevation= 0\nAttitude=0");
		tasks.add("Set0:Step2", "Path=0\nVelocity=0\nHeading=0\nElevation=45\nAttitude=0");
		tasks.add("Set0:Step3", "Path=0\nVelocity=0\nHeading=0\nElevation= 0\nAttitude=30");
		tasks.add("Set0:Step4", "Path=0\nVelocity=0\nHeading=0\nElevation=45\nAttitude=30");
		tremorTaskMap_.put("Set0", tasks);

		// add another set of tasks
		tasks = new TremorTasks();
		tasks.add("Set1:Step01", "Path=0\nVelocity=slow (4s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step02", "Path=0\nVelocity=medium (2s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step03", "Path=0\nVelocity=fast (0.5s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step04", "Path=45\nVelocity=slow (4s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step05", "Path=45\nVelocity=medium (2s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step06", "Path=45\nVelocity=fast (0.5s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step07", "Path=90\nVelocity=slow (4s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step08", "Path=90\nVelocity=medium (2s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step09", "Path=90\nVelocity=fast (0.5s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step10", "Path=135\nVelocity=slow (4s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step11", "Path=135\nVelocity=medium (2s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step12", "Path=135\nVelocity=fast (0.5s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step13", "Path=circle\nVelocity=slow (4s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step14", "Path=circle\nVelocity=medium (2s)\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set1:Step15", "Path=circle\nVelocity=fast (0.5s)\nHeading=0\nElevation=0\nAttitude=0");
		tremorTaskMap_.put("Set1", tasks);

		// add another set of tasks
		tasks = new TremorTasks();
		tasks.add("Set2:Step01", "Path=0\nVelocity=nudges\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set2:Step02", "Path=0\nVelocity=slowest\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set2:Step03", "Path=0\nVelocity=slow but comfortable\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set2:Step04", "Path=90\nVelocity=nudges\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set2:Step05", "Path=90\nVelocity=slowest\nHeading=0\nElevation=0\nAttitude=0");
		tasks.add("Set2:Step06", "Path=90\nVelocity=slow but comfortable\nHeading=0\nElevation=0\nAttitude=0");
		tremorTaskMap_.put("Set2", tasks);

	}

	/**
	 * 
	 * Open a new log file and start logging. Closes any log file that is
	 * still open.
	 * 
	 * @throws FileNotFoundException
	 *             If the file cannot be opened
	 */
	public void startLogging() throws FileNotFoundException {
		// Closing here without writing a stopTime means a file dropped this way has no stop line.
		if (outputStream_ != null) {
			// Close previous log file if it is still open
			outputStream_.close();
		}

		// startTime_ is the zero point for every timed line; "@" and "-" lines print milliseconds
		// elapsed since this moment.
		startTime_ = System.currentTimeMillis();
		Timestamp ts = new Timestamp(startTime_);

		// Create file name based on current date/time
		DateFormat format = new SimpleDateFormat("yyyyMMdd_kkmmss");
		String filename = format.format(new Date()) + ".txt";
		File f = new File(filename);

		// Open new log file
		outputStream_ = new PrintWriter(new FileOutputStream(f));

		// Write out file header
		addComment("Talon Driver Event Channel Logger");
		addVariable("startTime", ts.toString());
		addVariable("title", title_);
		addVariable("description", description_);

		// Set last so push writes no events until the header is complete.
		isLogging_ = true;
	}

	/**
	 * Close the log file that is in use.
	 */
	public void stopLogging() {
		// Cleared before the stop line is written so no late pushed event lands after stopTime.
		isLogging_ = false;
		if (outputStream_ != null) {
			// Write stop time to logfile
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			addVariable("stopTime", ts.toString());

			outputStream_.close();
		}

		// Reset to null so later addVariable, addComment or addMarker calls fall back to the Java
		// logger.
		outputStream_ = null;
	}

	/**
	 * Inserts a variable declaration into the logfile.
	 * 
	 * @param name
	 *            Name of the variable being set
	 * @param value
	 *            New value for the variable
	 */
	public void addVariable(String name, String value) {
		println("! " + name + " = " + value);
	}

	/**
	 * Inserts a comment into the logfile.
	 * 
	 * @param comment
	 *            The comment to insert
	 */
	public void addComment(String comment) {
		println("# " + comment);
	}

	/**
	 * Inserts a marker into the logfile.
	 * 
	 * @param event
	 *            The event to add to the log file
	 */
	public void addMarker(String event) {
		addTimeEvent('@', event);
	}

	/**
	 * Insert an event into the logfile.
	 * 
	 * @param marker
	 *            Character that appears before the event is placed in the log
	 *            file.
	 * @param eventText
	 *            Event text to be logged
	 */
	private void addTimeEvent(char marker, String eventText) {
		// Example: an event 1500 ms after startLogging prints as "- 1500, <event>";
		// EventChannelPlayer parses this "-" form back.
		long currentTime = System.currentTimeMillis() - startTime_;
		println(marker + " " + currentTime + ", " + eventText);
	}

	/**
	 * Print a line to the log file.
	 * 
	 * @param line
	 *            The line to print
	 */
	private void println(String line) {
		// Without an open file nothing is lost; lines go to the Java logger at INFO level.
		if (outputStream_ == null) {
			// If no file is open, send the line to the logger instead.
			log_.info(line);
		}
		else {
			outputStream_.println(line);
		}
	}

	/**
	 * Property change handler. Handles the following property names:
	 * logTitle, logDescription, tremorTask, userMarker, markerComment,
	 * select events, eventToLog.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// title_ and description_ only reach the file when startLogging runs next; changes mid-log
		// are not written.
		if (evt.getPropertyName().equals("logTitle")) {
			title_ = evt.getNewValue().toString();
		}
		else if (evt.getPropertyName().equals("logDescription")) {
			description_ = evt.getNewValue().toString();
		}
		else if (evt.getPropertyName().equals("tremorTask")) {
			tremorTask_ = ControlPanelComboBox.parsePropertyValue(evt.getNewValue().toString());
		}
		else if (evt.getPropertyName().equals("userMarker")) {
			StringBuffer buf = new StringBuffer();
			// The marker text is followed by the last markerComment, which stays in place for
			// every later marker until replaced.
			buf.append("UserMarker: " + (String) evt.getNewValue());
			if (comment_.length() > 0) {
				buf.append(", " + comment_);
			}
			addMarker(buf.toString());
		}
		else if (evt.getPropertyName().equals("markerComment")) {
			comment_ = evt.getNewValue().toString();
		}
		else if (evt.getPropertyName().equals("select events")) {
			// Only the exact string "true" opens the dialog; other values are ignored.
			if (evt.getNewValue().equals("true"))
				handleEventsFilterDialog();
		}
		else if (evt.getPropertyName().equals("eventToLog") && !(evt.getNewValue() instanceof String)) {
			eventsToLog((Event.EventType) evt.getNewValue());

		}
	}

	/**
	 * Show the event channel selector dialog.
	 */

	private void handleEventsFilterDialog() {
		int ret;

		EventChannelSelectorDialog eventsFilterDialogPanel = new EventChannelSelectorDialog(eventsEnabled_);
		ret = JOptionPane.showConfirmDialog(null, eventsFilterDialogPanel, "Select Enabled Events", JOptionPane.YES_NO_OPTION);
		// The dialog writes straight into eventsEnabled_, so Cancel or No leaves the current
		// filter untouched.
		if (ret == JOptionPane.OK_OPTION) {
			eventsFilterDialogPanel.acceptChanges();
		}
	}

	/**
	 * Get the types of events that the logger wants to receive
	 * 
	 * @return all EventType values
	 * @see com.cydezo.cyclone.eventchannel.PushConsumer#getEventsDesired()
	 */
	@Override
	public Event.EventType[] getEventsDesired() {
		return eventsDesired_;
	}

	/**
	 * The logger will receive a variety of events from the Event Channel.
	 * While logging, events of enabled types are written to the log file.
	 * 
	 * @param event
	 *            The event that comes from the Event Channel
	 */
	@Override
	public void push(Event event) {
		// Events that arrive before link or after unlink are dropped, not buffered.
		if (isLogging_) {
			// check if the event should be logged and log it else ignore it.
			if (eventsEnabled_[event.getType().ordinal()])
				addTimeEvent('-', event.toString());
		}
	}

	/**
	 * This method is called from the Event Channel.
	 * 
	 * @see com.cydezo.cyclone.eventchannel.PushConsumer#link(com.cydezo.cyclone.eventchannel.PushConsumer)
	 */
	@Override
	public void link(PushConsumer consumer) {
		try {
			startLogging();
		} catch (FileNotFoundException e) {
			// The cause is dropped; only the message reaches the caller.
			throw new RuntimeException("Could not open log file");
		}

		populateTremorTasks();
		// "" and "None" both mean no guided task; logging still runs.
		if (tremorTask_.equals("") || tremorTask_.equals("None")) {
			log_.warning("EventChannelLogger: Basic mode - no tremor task specified");
		}
		else {
			// look up the specified task
			if (tremorTaskMap_.containsKey(tremorTask_)) {
				TremorTasks tasks = tremorTaskMap_.get(tremorTask_);
				// The guide gets this logger as well as the task set, so it can feed markers back
				// into the log.
				TremorTaskGuide guide = new TremorTaskGuide(null, this, tasks);
				guide.setVisible(true);
			}
			else {
				log_.warning("EventChannelLogger: WARNING - Tremor task not found: " + tremorTask_);
			}
		}
	}

	/**
	 * Unlinks the logger from the event channel and stops logging.
	 * 
	 * @see com.cydezo.cyclone.eventchannel.PushConsumer#unlink()
	 */
	@Override
	public void unlink() {
		stopLogging();
	}

	/**
	 * Enables logging of the given event type, or disables all event types if
	 * it is null.
	 * 
	 * @param evt
	 *            Event type to enable, or null
	 */
	private void eventsToLog(Event.EventType evt) {
		// A type is only ever switched on here; null is the one way to clear all types at once.
		if (evt != null)
			eventsEnabled_[evt.ordinal()] = true;
		else
			for (int i = 0; i < eventsEnabled_.length; i++) {
				eventsEnabled_[i] = false;
			}
	}
}
