/*
 * Shows an integer spinner between a name label and an optional units label. It calls one
 * registered listener whenever the value may have been committed: on every spinner change, when
 * the spinner loses focus and when Enter is released. A single edit can therefore produce more
 * than one callback, so a listener should read the current value instead of counting calls.
 */
package com.cydezo.dodonpa.frs;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NumericUpDownControl extends JPanel {
	
	private static final long serialVersionUID = 6415870023928916991L;
	
	private JSpinner spinner_;
	private JLabel label_;
	private JLabel units_;
	
	/**
	 * Listener interface for the spinner.
	 */
	public interface InputListener {
		/**
		 * Callback every time a new input has been received.
		 */
		public void onInput();
	}
	
	private InputListener listener_;
	
	public NumericUpDownControl(int value, int min, int max) {
		super();
		
		spinner_ = new JSpinner();
		// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max; each step
		// changes the value by 1.
		spinner_.setModel(new SpinnerNumberModel(value, min, max, 1));
		
		spinner_.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent evt) {
				sendInputSignal();
			}
			
		});
		
		spinner_.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent event) {
			}

			@Override
			public void focusLost(FocusEvent event) {
				sendInputSignal();
			}
		});

		spinner_.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {}
			
			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER) {
					sendInputSignal();
				}
			}
			
			public void keyTyped(KeyEvent e) {}
		});
		
		label_ = new JLabel("");
		units_ = null;
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	
		add(label_);
		add(spinner_);
	}
	
	public NumericUpDownControl(int value, int min, int max, String label) {
		this(value, min, max);
		setNameLabel(label);
	}
	
	public NumericUpDownControl(int value, int min, int max, String label, String units) {
		this(value, min, max, label);
		setUnitLabel(units);
	}
	
	public void setNameLabel(String label) {
		if (label != null) {
			label_.setText(label + ": ");
		}
	}
	
	/**
	 * The first non-null units string creates a label added after the spinner, later calls only
	 * change its text, and null is ignored.
	 */
	public void setUnitLabel(String units) {
		if (units != null) {
			if (units_ == null) {
				units_ = new JLabel(" " + units);
				add(units_);
			} else {
				units_.setText(" " + units);
			}
		}
	}
	
	public int getValue() {
		// The cast holds because the model was built from int values and so holds Integer values.
		return (Integer)spinner_.getValue();
	}
	
	public void setValue(int value) {
		spinner_.setValue(value);
	}
	
	public void setInputListener(InputListener listener) {
		listener_ = listener;
	}
	
	/**
	 * Only the spinner is disabled; the labels and panel keep their state.
	 */
	public void setEnabled(boolean enabled) {
		spinner_.setEnabled(enabled);
	}
	
	/**
	 * Send the input signal to the listener.
	 */
	private void sendInputSignal() {
		// With no listener set, inputs are dropped.
		if (listener_ != null)
			listener_.onInput();
	}
}
