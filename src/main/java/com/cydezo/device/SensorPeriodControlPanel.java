/*
 * Swing panel with one editable period field and one status label per name in PROPERTY_SENSORS,
 * plus Get and Set buttons and a status line. User input leaves as properties: each key release
 * publishes a field's text under its sensor name, and each button click publishes its button
 * property as true. Incoming properties come back through propertyChangeProtected to fill fields,
 * set per-sensor messages, update the status line and enable or disable the buttons. The order of
 * PROPERTY_SENSORS gives the sensor index used in both directions.
 */
package com.cydezo.device;

import com.cydezo.cyclone.console.ControlPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SensorPeriodControlPanel extends ControlPanel implements KeyListener, ActionListener
{

	// Need one textbox per motion sensor to set the period in microseconds.
	public static final String[] PROPERTY_SENSORS = { 
		"Accelerometer:",
		"Gyroscope:",
		"Magnetometer:",
		"Ambient light sensor:",
		"Pressure sensor:",
		"Proximity sensor:",
		"Sensor Fusion:"
	};
	
	// Button, status and response property names
	public static final String PROPERTY_GET_BUTTON   = "Get periods";
	public static final String PROPERTY_SET_BUTTON   = "Set periods";
	public static final String PROPERTY_BUTTON_ENABLE_STATE = "Button enable state";
	public static final String PROPERTY_STATUS       = "Status";
	public static final String PROPERTY_RESPONSE     = "Response";
	
	/**
	 * Value carried by a PROPERTY_RESPONSE property. The index picks which status label to
	 * overwrite, so it must lie within PROPERTY_SENSORS; an empty message clears the label.
	 */
	public static class SensorPeriodResponse
	{
		public int sensorIdx_ = -1;
		public String message_;
		public SensorPeriodResponse(int sensorIdx, String msg)
		{
			sensorIdx_ = sensorIdx;
			message_ = msg;
		}
	}
	
	private static final long serialVersionUID = -8478419423813096265L;
	private static final int MIN_CHAR_WIDTH = 10;
	
	private JPanel configPanel_;
	private JLabel[] dataLabels_;
	private JTextField[] dataFields_;
	private JLabel[] statusLabels_;
	private JButton getButton_;
	private JButton setButton_;
	private JLabel messageBox_;
	private JPanel messageBoxPanel_;
	
	/**
	 * Constructor
	 */
	public SensorPeriodControlPanel()
	{ 
		super();
		// initializePanel must run first, because addListeners reads the field array and buttons
		// it creates.
		setAutomaticPropertyCreation(false);
		initializePanel();
		addListeners();
	}
	
	/**
	 * Processes property events
	 */
	@Override
	protected boolean propertyChangeProtected(PropertyChangeEvent evt)
	{
		if(evt.getPropertyName().equals(PROPERTY_STATUS)) 
			messageBox_.setText((String)evt.getNewValue());
		else if(evt.getPropertyName().equals(PROPERTY_BUTTON_ENABLE_STATE)) {
			// The value is read through toString, so both a Boolean and the String "true" enable
			// both buttons; any other value disables them.
			getButton_.setEnabled(Boolean.parseBoolean(evt.getNewValue().toString()));
			setButton_.setEnabled(Boolean.parseBoolean(evt.getNewValue().toString()));
		}
		else if(evt.getPropertyName().equals(PROPERTY_RESPONSE)) {
			SensorPeriodResponse response = (SensorPeriodResponse)evt.getNewValue();
			statusLabels_[response.sensorIdx_].setText(response.message_);
		}
		else {
			for(int i = 0; i < PROPERTY_SENSORS.length; ++i) {
				// A matching sensor property returns true without reaching the superclass. Status,
				// button and response properties fall through to super after being shown.
				if(evt.getPropertyName().equals(PROPERTY_SENSORS[i])){
					dataFields_[i].setText((String)evt.getNewValue());
					return true;
				}
			}
		}
		return super.propertyChangeProtected(evt);
	}
	
	/**
	 * Fill the panel with controls
	 */
	private void initializePanel()
	{
		JPanel panel = getExtraPanel();
		configPanel_ = new JPanel();
		dataLabels_  = new JLabel[PROPERTY_SENSORS.length];
		dataFields_  = new JTextField[PROPERTY_SENSORS.length];
		statusLabels_ = new JLabel[PROPERTY_SENSORS.length];
		
		JLabel shortDescription = new JLabel("Sensor periods in microseconds.");
		getButton_ = new JButton(PROPERTY_GET_BUTTON);
		setButton_ = new JButton(PROPERTY_SET_BUTTON);
		messageBox_ = new JLabel("Status: ");
		messageBoxPanel_ = new JPanel();
		
		panel.setLayout(new BorderLayout());
		configPanel_.setLayout(new GridBagLayout());
		
		messageBoxPanel_.add(messageBox_);
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(5, 5, 5, 5);
		
		// Add short description
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		configPanel_.add(shortDescription, c);
		
		// Add all label and textfield pairs (one per sensor)
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.BASELINE_LEADING;
		for(int i = 0; i < PROPERTY_SENSORS.length; ++i){
			dataLabels_[i] = new JLabel(PROPERTY_SENSORS[i]);
			c.gridx = 0;
			// Sensors fill rows 2 through 8, and row 1 stays empty. The columns are label,
			// 50-pixel strut, field, 10-pixel strut and status label.
			c.gridy = (i + 2);
			configPanel_.add(dataLabels_[i], c);
			
			c.gridx = 1;
			configPanel_.add(Box.createHorizontalStrut(50), c);
						
			dataFields_[i] = new JTextField(MIN_CHAR_WIDTH);
			c.gridx = 2;
			configPanel_.add(dataFields_[i], c);
			
			c.gridx = 3;
			configPanel_.add(Box.createHorizontalStrut(10), c);
			
			statusLabels_[i] = new JLabel("", JLabel.LEFT);
			c.gridx = 4;
			configPanel_.add(statusLabels_[i], c);
		}
		
		// Add buttons
		c.gridx = 0;
		// After the loop, gridy is still 8, the last sensor row, so the buttons land on row 9 and
		// the status line on row 10.
		c.gridy++;
		configPanel_.add(getButton_, c);
		
		c.gridx = 1;
		configPanel_.add(setButton_, c);		
		
		// Add status text
		c.gridy++;
		c.gridwidth = 3;
		configPanel_.add(messageBoxPanel_, c);
		
		panel.add(configPanel_, BorderLayout.NORTH);
	}
	
	/**
	 * Adds associated key and action listeners.
	 */
	public void addListeners()
	{
		// The constructor already calls this; calling it again registers the panel twice, so every
		// key and click would be handled twice.
		for(int i = 0; i < PROPERTY_SENSORS.length; ++i)
			dataFields_[i].addKeyListener(this);
		getButton_.addActionListener(this);
		setButton_.addActionListener(this);
	}

	/** 
	 * Updates properties on text event.
	 */
	@Override
	public void keyReleased(KeyEvent evt)
	{
		// Runs on every key release, including keys that leave the text unchanged, and republishes
		// the field's full current text.
		for(int i = 0; i < PROPERTY_SENSORS.length; ++i){
			if(evt.getSource().equals(dataFields_[i])){
				setProperty(PROPERTY_SENSORS[i], dataFields_[i].getText());
				return;
			}
		}
	}
	
	@Override
	public void keyTyped(KeyEvent evt)
	{ }
	
	@Override
	public void keyPressed(KeyEvent evt)
	{ }

	@Override
	public void actionPerformed(ActionEvent evt)
	{ 
		if(evt.getSource().equals(getButton_))
			setPropertyIgnoreCache(PROPERTY_GET_BUTTON, true);
		else if(evt.getSource().equals(setButton_))
			setPropertyIgnoreCache(PROPERTY_SET_BUTTON, true);
	}

}
