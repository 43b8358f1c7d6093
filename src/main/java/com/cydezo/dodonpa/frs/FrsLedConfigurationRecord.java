package com.cydezo.dodonpa.frs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * LED Configuration record
 * 
 * Holds the polarity of each LED.
 */
public class FrsLedConfigurationRecord extends FrsConfigurableRecord {
	
	
	/** Polarity options enum */
	private static enum Polarity { OPEN_DRAIN, ACTIVE_HIGH, ACTIVE_LOW, NONE };
	
		
	/** Fixed number of LEDs */
	private static final int NUM_LEDS = 4;
	
	
	/** Current polarity configuration */
	private Polarity[] ledPolarity_ = new Polarity[NUM_LEDS];
	
	
	/**
	 * LED Configuration view, derived from generic JPanel
	 */
	private class LedConfigView extends FrsRecordDisplayPanel {
		
		/** UID for Serializable */
		static final long serialVersionUID = 58948L;

			
		/** Polarity view components */
		private FrsButtonGroup[] polarityView_ = new FrsButtonGroup[NUM_LEDS];
		
		/** Associated parent panel */
		private JPanel recordSpecificPanel_;
		
		
		/**
		 * Constructor
		 * 
		 * @param mc Associated model class
		 */
		public LedConfigView(FrsLedConfigurationRecord mc) {
			
			// Build record panel
			super(mc);
			
			// Get generic LED configuration panel, add LED panels
			recordSpecificPanel_ = getRecordSpecificPanel();

			// Create polarity menus
			String[] choices =
					new String[] {"Open Drain", "Active High", "Active Low", "None"};
			polarityView_[0] = new FrsButtonGroup("LED 0 Polarity", choices);
			polarityView_[1] = new FrsButtonGroup("LED 1 Polarity", choices);
			polarityView_[2] = new FrsButtonGroup("LED 2 Polarity", choices);
			polarityView_[3] = new FrsButtonGroup("LED 3 Polarity", choices);
			
			// Add each control, link through the model class
			for (int i = 0; i < polarityView_.length; i++) {		
				recordSpecificPanel_.add(polarityView_[i]);
				// linkLedPolarityListener writes into ledPolarityCtrl_, so createView must
				// allocate that array before building this view.
				polarityView_[i].addActionListener(mc.linkLedPolarityListener(polarityView_[i], i));				
			}
		}
	}
	
	
	/** Inner class definition for polarity listener */
	private class LedPolarityListener implements ActionListener {		
		
		/** LED index  */
		private int polarityIndex_;
		
		/** 
		 * Constructor
		 * 
		 * @param index LED index (0..3)
		 */
		public LedPolarityListener(int index) {
			polarityIndex_ = index;
		}
			
		
		/**
		 * Update the LED polarity from the selected button and re-pack data
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			
			// Check for non-existent data, set to known field to commit
			if (getDataInt().length == 0) {
				// pack works on element 0, so an empty record is seeded with one zero int first.
				setData(new int[] {0});
			}
			
			// Get menu index from command
			String cmd = ((JRadioButton)evt.getSource()).getActionCommand();
			if (cmd.equalsIgnoreCase("Open Drain")) {
				ledPolarity_[polarityIndex_] = Polarity.OPEN_DRAIN;
			}
			// Get menu index from command
			else if (cmd.equalsIgnoreCase("Active high")) {
				ledPolarity_[polarityIndex_] = Polarity.ACTIVE_HIGH;
			}
			else if (cmd.equalsIgnoreCase("Active low")) {
				ledPolarity_[polarityIndex_] = Polarity.ACTIVE_LOW;
			}
			else {
				ledPolarity_[polarityIndex_] = Polarity.NONE;
			}
			
			// Re-pack data
			pack();
		}
	}
	
	
	/** LED polarity control components */
	private FrsButtonGroup[] ledPolarityCtrl_;
	

	/**
	 * Constructor
	 */
	public FrsLedConfigurationRecord() {
		// The record type is fixed, so this class always reads and writes the CONFIG_LED record.
		super(FrsRecordType.CONFIG_LED);
	}
	
	
	/**
	 * Link a view component to the local controller through an action
	 * listener.
	 */
	private ActionListener linkLedPolarityListener(FrsButtonGroup ledPolView, int index) {
		
		// Assign control components, return event listener
		ledPolarityCtrl_[index] = ledPolView;		
		return new LedPolarityListener(index);
	}


	/**
	 * Create and bind a custom view
	 * 
	 * @return Custom view
	 */
	@Override
	public FrsRecordDisplayPanel createView() {
		
		// Create control array, build view
		ledPolarityCtrl_ = new FrsButtonGroup[NUM_LEDS];
		LedConfigView recView = new LedConfigView(this);
		setViewLinked(true);
		return recView;
	}

	
	/** Parse the configuration data fields to view */
	@Override
	protected void parse() {

		// Extract controls from the data field
		if (getDataInt().length == 0) {
			
			// Set polarity
			for (int i = 0; i < NUM_LEDS; i++) {
				
				// Set as don't care
				ledPolarity_[i] = null;
			}			
		}
		else {
			// Layout per LED i: bit i means present, bit i+16 means open drain, bit i+8 means
			// active high, and present with neither bit means active low.
			int d = getDataInt()[0];
		
			// Set polarity
			for (int i = 0; i < NUM_LEDS; i++) {
				if ((d & (1 << i)) != 0) {
					if ((d & (1 << (i + 16))) != 0) {
						ledPolarity_[i] = Polarity.OPEN_DRAIN;
					}
					else if ((d & (1 << (i + 8))) != 0) {
						ledPolarity_[i] = Polarity.ACTIVE_HIGH;
					}
					else {
						ledPolarity_[i] = Polarity.ACTIVE_LOW;
					}
				}
				else {
					ledPolarity_[i] = Polarity.NONE;
				}			
			}
		}
	}

	
	/**
	 * Present data in view
	 */
	@Override
	protected void refreshView() {
		
		// Update LED properties
		for (int i = 0; i < NUM_LEDS; i++) {			
			
			// Set polarity
			if (ledPolarity_[i] == Polarity.OPEN_DRAIN) {
				ledPolarityCtrl_[i].setSelectedItem("Open Drain");
			}
			else if (ledPolarity_[i] == Polarity.ACTIVE_HIGH) {
				ledPolarityCtrl_[i].setSelectedItem("Active High");
			}
			else if (ledPolarity_[i] == Polarity.ACTIVE_LOW) {
				ledPolarityCtrl_[i].setSelectedItem("Active Low");
			}
			else if (ledPolarity_[i] == Polarity.NONE) {
				// No polarity assigned
				ledPolarityCtrl_[i].setSelectedItem("None");
			}
			else if (ledPolarity_[i] == null) {
				// Don't care, show no control
				ledPolarityCtrl_[i].setSelectedItem(null);
			}
		}
	}

	
	/**
	 * Pack display components (method required)
	 */
	@Override
	protected void pack() {
		
		// Check for don't care condition
		for (int i = 0; i < NUM_LEDS; i++) {
			
			// Clear data
			if (ledPolarity_[i] == null) {				
				// If any LED is unset (null), the whole record is emptied instead of writing a
				// partial word.
				setData(new int[0]);
				return;
			}
		}
		
		// Get current data field
		int[] d = getDataInt();
		
		// Clear fields, including the per-LED present bits
		d[0] &= ~((0xf << 16) | (0xf << 8) | 0xf);
		
		// Pack polarity
		for (int i = 0; i < NUM_LEDS; i++) {			
			// NONE leaves the present bit clear, which parse reads back as NONE.
			if (ledPolarity_[i] != Polarity.NONE) {
				d[0] |= (1 << i);
				switch (ledPolarity_[i]) {
				case OPEN_DRAIN:
					d[0] |= (1 << (i + 16));
					break;
				case ACTIVE_HIGH:
					d[0] |= (1 << (i + 8));
					break;
				case ACTIVE_LOW:
				default:
					// Do no more work here
					break;				
				}
			}
		}
	
		// Update data field
		setData(d);
	}
}
