package com.cydezo.talon.log;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushSupplier;
import com.cydezo.cyclone.events.test.TestStatusEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 *
 * This class reads log files and sends the events recorded in those files
 * back to the Event Channel.
 *
 */
public class EventChannelPlayer implements PushSupplier, PropertyChangeListener {

	/**
	 * A logged event name is prefixed with this package to find its class; baseNameHelper adds a
	 * subpackage for a few names.
	 */
	private final static String BASE_CLASSNAME = "com.cydezo.cyclone.events.";
	private static Logger log_ = Logger.getLogger(EventChannelPlayer.class.getName());
	private final Event.EventType[] eventsSupplied_;
	private final boolean[] eventsEnabled_;
	private PushConsumer eventChannel_;
	private String filename_ = "";
	private Thread playbackThread_ = null;
	private boolean enabled_ = false;
	private boolean realtime_ = true;

	public EventChannelPlayer() {
		eventsSupplied_= Event.EventType.values();
		eventsEnabled_ = new boolean[Event.EventType.values().length];
		for (int i = 0; i < eventsSupplied_.length; i++) {
			// Playback starts with every type disabled; nothing is sent until types are picked in
			// the selector dialog.
			eventsEnabled_[i] = false;
		}
	}

	/**
	 * Handles events from the UI.
	 *
	 * __enable__ - start or stop playing a file. Status - the new value is
	 * the path to the file to play. select events - show the event selector
	 * dialog. realtime - whether to play events at their recorded times.
	 *
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("__enable__")) {
			boolean val = Boolean.valueOf((String) evt.getNewValue());
			if (val) {
				// If the chooser is cancelled, filename_ keeps its last value, so a previously
				// chosen or typed path is played again.
				handleSelectFile();

				// A second enable while playing is ignored so two threads never read at once.
				if (playbackThread_ == null) {
					enabled_ = true;
					try {
						EventPlayback ev = new EventPlayback(filename_);
						playbackThread_ = new Thread(ev);
						// The Start status is sent before the thread starts so consumers see it
						// ahead of any replayed event.
						TestStatusEvent testev = new TestStatusEvent(TestStatusEvent.Status.Start, TestStatusEvent.TestType.manual);
						sendEvent(testev);
						playbackThread_.start();
					} catch (IOException e) {
						enabled_ = false;
						sendEvent(new PropertyChangeRoutable(this, "Status", null, "Not Found"));
						// Reporting "false" back resets the UI toggle after a file that cannot be
						// opened.
						sendEvent(new PropertyChangeRoutable(this, "__enable__", null, "false"));
					}
				}

			} else {
				enabled_ = false;

				if (playbackThread_ != null) {
					// Interrupt wakes a thread sleeping until its next event; with enabled_
					// already false the run loop then ends.
					playbackThread_.interrupt();
					// its last events ("Done") go out before the router unsubscribes this player
					try {
						playbackThread_.join();
					} catch (InterruptedException e) {
						log_.warning(e.getMessage());
					}
					TestStatusEvent testev = new TestStatusEvent(TestStatusEvent.Status.Stop, TestStatusEvent.TestType.manual);
					sendEvent(testev);
					playbackThread_ = null;
				}
			}
		} else if (evt.getPropertyName().equals("Status")) {
			filename_ = (String) evt.getNewValue();
		}
		else if(evt.getPropertyName().equals("select events")){
			if (evt.getNewValue().equals("true"))
				handleEventsFilterDialog();
		}
		else if (evt.getPropertyName().equals("realtime")) {
			realtime_ = Boolean.valueOf((String) evt.getNewValue());
		}
	}

	/**
	 * Show a file dialog and get the filename from the user.
	 */
	private void handleSelectFile() {

		JFileChooser chooser = new JFileChooser(".");
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Log files", "txt");
		int returnVal;

		chooser.setFileFilter(filter);
		returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			filename_ = chooser.getSelectedFile().getPath();
			sendEvent(new PropertyChangeRoutable(this, "Status", null, filename_));
		}
	}

	@Override
	public Event.EventType[] getEventsSupplied() {
		return eventsSupplied_;
	}

	/**
	 * Link the given consumer to this supplier.
	 *
	 * @param consumer
	 *            Consumer to link to
	 */
	@Override
	public void link(PushConsumer consumer) {
		eventChannel_ = consumer;
	}

	/**
	 * Releases any PushConsumer object.
	 */
	@Override
	public void unlink() {
		eventChannel_ = null;
	}

	/**
	 * Send the given Event object to the event channel.
	 *
	 * @param event
	 *            Event object to send
	 */
	private void sendEvent(Event event) {
		if (eventChannel_ != null) {
			eventChannel_.push(event);
		}

	}
	/**
	 * Show the event channel selector dialog.
	 */
	private void handleEventsFilterDialog() {
		int ret;

		EventChannelSelectorDialog eventsFilterDialogPanel = new EventChannelSelectorDialog(eventsEnabled_);
		ret = JOptionPane.showConfirmDialog(null, eventsFilterDialogPanel, "Select Enabled Events", JOptionPane.YES_NO_OPTION);
		 if (ret == JOptionPane.OK_OPTION) {
			 eventsFilterDialogPanel.acceptChanges();
		 }
	}
	/**
	 * This class plays events from a log file back to Event Channel.
	 */
	private class EventPlayback implements Runnable {

		private final Pattern pattern_;
		private long startTime_ = 0;
		private BufferedReader file_ = null;

		/**
		 * Constructor
		 *
		 * @param filename
		 *            Filename of log
		 * @throws IOException
		 *             if the file could not be found or read
		 */
		public EventPlayback(String filename) throws IOException {
			// Matches logger lines of the form "- 1500, ClassName: data"; group 1 is ms offset,
			// group 2 the class name, group 3 the event body.
			pattern_ = Pattern.compile("^-\\s*(\\d+),\\s*(.*?):\\s*(.*)$");
			file_ = new BufferedReader(new FileReader(filename));
			// Playback time counts from opening the file, so recorded offsets are replayed
			// relative to this moment.
			startTime_ = System.currentTimeMillis();
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// The loop also stops once processLine returns false at end of file, on a read error,
			// or on interrupt.
			while (enabled_ && processLine()) {
				// Nothing is done here.
			}

			try {
				file_.close();
			} catch (IOException ex) {
				log_.warning(ex.getMessage());
			}

			// These are also sent after a user stop, so "Done" appears whether playback finished
			// or was stopped.
			sendEvent(new PropertyChangeRoutable(EventChannelPlayer.this, "Status", null, "Done"));
			sendEvent(new PropertyChangeRoutable(EventChannelPlayer.this, "__enable__", null, "false"));
		}

		/**
		 * Process a single line in the log file.
		 *
		 * @return false when playback should stop
		 */
		private boolean processLine() {
			String line;
			try {
				// ready() returning false ends playback, so a reader that is only briefly not
				// ready also stops it.
				if (!file_.ready()) {
					return false;
				}
				line = file_.readLine();
			} catch (IOException ex) {
				log_.warning(ex.getMessage());
				return false;
			}

			Matcher m = pattern_.matcher(line);
			if (!m.matches()) {
				// Not all lines are event lines so we just go to the next
				// one.
				return true;
			}

			// Parse out time and event then wait to send event if we have to.
			long time = Long.parseLong(m.group(1));
			Event ev = getInstance(m.group(2));
			if (ev != null) {
				if (ev.fromString(m.group(2) + ":" + m.group(3))) {
					if(!eventsEnabled_[ev.getType().ordinal()])
						return true;
					long currentTime = System.currentTimeMillis() - startTime_;
					// Late events are sent at once instead of being dropped, so a slow consumer
					// shifts later events but loses none.
					if (time < currentTime) {
						// Time to dispatch.
					} else {
						try {
							if (realtime_) {
								Thread.sleep(time - currentTime);
							} else {
								// Without realtime, events are sent as fast as lines are read;
								// yield only gives other threads a turn.
								Thread.yield();
							}
						} catch (InterruptedException ex) {
							// An interrupt during the wait drops the pending event and ends
							// playback.
							return false;
						}
					}
					sendEvent(ev);
				}
			}

			return true;
		}

		/**
		 * Given an event name, returns an instance of the corresponding object.
		 *
		 * @param className
		 *            Name of the desired event
		 */
		private Event getInstance(String className) {
			if (className == null || className.equals("null")) {
				return null;
			}

			String cname = BASE_CLASSNAME + baseNameHelper(className);

			try {
				Class<?> c = Class.forName(cname);
				// Each event class needs a public no-argument constructor; other failures return
				// null and the line is skipped.
				return (Event) c.newInstance();
			} catch (ClassNotFoundException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			} catch (InstantiationException e) {
				return null;
			}
		}

		/**
		 * Helper for resolving the base name of event classes
		 *
		 * @param className
		 *            Name of event class to resolve
		 */
		private String baseNameHelper(String className) {
			// These names live in subpackages of BASE_CLASSNAME; matching ignores case but the
			// original spelling is appended.
			if (className.equalsIgnoreCase("HelmholtzCoilCommandEvent") || className.equalsIgnoreCase("HelmholtzCoilResponseEvent")) {
				return "test." + className;
			} else if (className.equalsIgnoreCase("SensorEvent")) {
				return "sensor." + className;
			}
			return className;
		}
	}
}
