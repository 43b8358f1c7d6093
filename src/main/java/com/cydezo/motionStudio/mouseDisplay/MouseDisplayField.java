package com.cydezo.motionStudio.mouseDisplay;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Record that maintains the number of events, and the GUI display
 * for that record.
 */
public class MouseDisplayField {

	private int value_ = 0;
	private boolean active_ = false;
	
	private final JLabel textLabel_, valueLabel_;
	
	private final Color activeColor_ = new Color(128, 255, 128), inactiveColor_;
	
	private final Timer timer_;
	
	public MouseDisplayField(String id) {
		textLabel_ = new JLabel(id);
		textLabel_.setHorizontalAlignment(SwingConstants.CENTER);
		valueLabel_ = new JLabel("0");
		valueLabel_.setHorizontalAlignment(SwingConstants.CENTER);
		valueLabel_.setOpaque(true);
		
		// The label's original background, captured before any highlight, is what is restored.
		inactiveColor_ = valueLabel_.getBackground();
		
		// One-shot highlight: after 500 ms without a restart, the label drops back to the inactive
		// colour.
		timer_ = new Timer(500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MouseDisplayField.this.active_ = false;
				MouseDisplayField.this.updateLabel();
				MouseDisplayField.this.timer_.stop();
			}
			
		});
	}

	public void setValue(int value) {
		value_ = value;
		updateLabel();
	}

	/**
	 * Set the timer state based on an event.
	 */
	public void setActiveTimer() {
		timer_.restart();
		setActive(true);
	}

	/**
	 * Some displays indicate activity by color.
	 * 
	 * @param active
	 * @return
	 * 			The previous state.
	 */
	public boolean setActive(boolean active) {
		boolean lastActive = active_;
		active_ = active;
		// Repaints only when the state actually changes.
		if (active != lastActive) {
			updateLabel();
		}
		return lastActive;
	}

	/**
	 * Increment by value and update display.
	 * 
	 * @param incr
	 */
	public void incrementValue(int incr) {
		value_ += incr;
		updateLabel();
	}

	public JLabel getTextLabel() {
		return textLabel_;
	}

	public JLabel getValueLabel() {
		return valueLabel_;
	}
	
	private void updateLabel() {
		valueLabel_.setText(Integer.toString(value_));
		if (active_ ) {
			valueLabel_.setBackground(activeColor_);
		} else {
			valueLabel_.setBackground(inactiveColor_);
		}
		valueLabel_.repaint();
	}

	/**
	 * Return initial state.
	 */
	public void clear() {
		active_ = false;
		value_ = 0;
		updateLabel();
	}
}
