package com.cydezo.motionStudio.motionChart;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.device.SequenceNumberTracker;
import com.cydezo.fsp.hid.hidRoot.MotionEngineOutputEvent;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

/**
 * Control panel that feeds motion engine output events to a realtime display, timing samples from
 * a fixed rate rather than their arrival.
 */
public class RealtimeMotionPanel extends ControlPanel {
	
	private static final long serialVersionUID = -4394813599415787591L;
	
	public static final String PROPERTY_CLEAR = "Clear";

	private static final double FREQUENCY = 125.0;

	private static final int DISCARD_COUNT = 10;

	private final SequenceNumberTracker sequenceTracker_ = new SequenceNumberTracker();
	
	private double lastSampleTime_ = Double.NEGATIVE_INFINITY;
	
	private final RealtimeMotionDisplay child_;
	
	private int discardCount_ = DISCARD_COUNT;

	private long sequenceCount_ = 0;

	public RealtimeMotionPanel() {
		setAutomaticPropertyCreation(false);
		child_ = new RealtimeMotionDisplay(this);
		changePanel();
	}

	private void changePanel() {
		JPanel panel = getExtraPanel();
		panel.removeAll();
		panel.setLayout(new BorderLayout());
		panel.add(child_.getPanel(), BorderLayout.CENTER);
	}

	/**
	 * Refresh the format flags.
	 */
	public void sendFlags() {
		if (child_ != null) {
			setPropertyIgnoreCache("FORMAT_FLAGS", child_.getFormatFlags());
		}
	}
	
	/**
	 * Change the flag for executing a wake on motion. Centralize this
	 * state here.
	 * 
	 * @param state	
	 * 			True if pressed.
	 */
	public void sendWakeOnMotion(boolean state) {
		if (child_ != null) {
			setPropertyIgnoreCache("WAKE_SELECT", state);
		}
	}

	/**
	 * Change the flag for displaying the pointer. Centralize this
	 * state here.
	 * 
	 * @param state	
	 * 			True if cursor should be displayed.
	 */
	public void sendCursor(boolean state) {
		if (child_ != null) {
			setPropertyIgnoreCache("CURSOR", state);
		}
	}

	public void setFormat(int format) {
		setPropertyIgnoreCache("FORMAT_SELECT", format);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(PROPERTY_CLEAR)) {
			discardCount_ = DISCARD_COUNT;
			// Negative infinity means the first sample after a clear can never look like a stream
			// switch.
			lastSampleTime_ = Double.NEGATIVE_INFINITY;
			// Stop logging here, not in the display routine.
			child_.stopLogging();
			return;
		}
		// Every property other than the event stream resends the format flags before the super
		// class handles it.
		if (! evt.getPropertyName().equals("EVENT_PROPERTY")) {
			if (evt.getPropertyName().equals("__focus__")) {
				// Set the Mouse Request flag when focus is lost.
				setPropertyIgnoreCache("MOUSE_REQUEST", evt.getNewValue().equals("false"));
			}
			// These messages may be created by actuation of a checkbox in the GUI.
			// If the message has it's own name, allow it to pass through to the super class.
			sendFlags();
			super.propertyChange(evt);
			return;
		}
		// Dropped packets never reach the sequence tracker or the time checks.
		if (discardCount_ > 0) {
			// We allow 10 packets to be discarded when the stream starts.
			// This code is intended to insure that we only flush in the
			// case that the packet source changes along with the
			// instantiation of the listener.
			discardCount_--;
			return;
		}
		Event event = (Event) evt.getNewValue();
		switch (event.getType()) {
		case MOTIONENGINE_OUTPUT:
			MotionEngineOutputEvent meEvt = (MotionEngineOutputEvent) event;
			if (! sequenceTracker_.isDuplicate(meEvt.getSequenceNumber())) {
				child_.repaint();
			} else {
				return;
			}
			double timeStamp = getTimeStamp(meEvt.getSequenceNumber());
			// A sample more than DISCARD_COUNT seconds (10 s, about 1250 sequence numbers at 125
			// Hz) behind the newest seen is treated as a stream switch, and triggers a clear.
			if (timeStamp < lastSampleTime_ - DISCARD_COUNT) {
				// It's obvious that the streams have switched.
				// We don't know which one we're listening to, either the Serial
				// Listener Panel, or the Realtime Motion Panel, or maybe even
				// the HID panel. For now, it doesn't matter.
				// Create a clear event, and then forward that.
				propertyChange(new PropertyChangeEvent(this, PROPERTY_CLEAR, "false", "true"));
				return;
			}
			// Keeps the high-water mark, so small backward steps in sequence numbers never lower
			// it.
			lastSampleTime_ = timeStamp > lastSampleTime_ ? timeStamp : lastSampleTime_;
			sequenceTracker_.update(meEvt.getSequenceNumber());
			// The time used here is based on a fixed sample frequency.
			// 	This necessitates that the display does not refresh at
			//	an inconsistent rate. It's done this way to insure that
			//	the display is smooth, but may cause the times to slip.
			//	Thus, the stored times are not necessarily correct, with
			//	the presumption that there may be a slip in the recorded
			//	sample times.
			child_.updateMotionEvent(meEvt, getTimeStamp(sequenceCount_));
			// Advances by two per sample, so consecutive displayed samples are 2/125 = 0.016 s
			// apart.
			sequenceCount_ += 2;
		}
	}

	/**
	 * The time equivalent to the sequence is calculated from a fixed
	 * sample frequency. The time counter is simply incremented without regard
	 * to existing time. If the frequency is correct, the assigned time here
	 * will be correct once the display catches up.
	 * 
	 * @param sequenceNumber
	 * 			The sequence count to convert.
	 * @return
	 * 			The time in seconds.
	 */
	private double getTimeStamp(long sequenceNumber) {
		// For example, sequence 250 at 125 Hz gives 2.0 seconds.
		return sequenceNumber / FREQUENCY;
	}
}
