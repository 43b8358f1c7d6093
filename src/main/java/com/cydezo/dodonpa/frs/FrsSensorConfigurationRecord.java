/*
 * Edits a sensor configuration record whose raw bytes encode the chosen sensors: byte 0 holds the
 * accelerometer code, byte 1 the rotational sensor code, and byte 2 holds the power enable
 * polarity in bit 0 with the magnetometer code in the bits above it. Each combo box or polarity
 * radio button writes its part straight into the record through setByte. An empty record is first
 * seeded with one default word, and the whole view is then redrawn. refresh works the other way:
 * it reads each byte back, maps it to an enum constant, and replaces unknown codes with a fallback
 * while warning the user.
 */
package com.cydezo.dodonpa.frs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FrsSensorConfigurationRecord extends FrsConfigurableRecord {
	/**
	 * Used both as the single data word that seeds an empty record and as the code LIS331DLH_SPI
	 * writes when selected.
	 */
	private static final int DEFAULT_CONFIG = 2;
	private SensorConfigView recView_;
	
	/** Supported accelerometers */
	public enum Accelerometer {
		LIS331DLH_SPI(DEFAULT_CONFIG, new int[] {2}),
		LIS331DLH_I2C(3, new int[] {3}),
		LIS3DH_SPI(4, new int[] {4}),
		LIS3DH_I2C(5, new int[] {5});
		
		/**
		 * Writing a selection stores defaultCode_, while reading accepts any code in allCodes_, so
		 * several stored values can show as the same choice.
		 */
		private final int defaultCode_;
		private final int[] allCodes_;
		
		Accelerometer(int defaultCode, int[] allCodes) {
			defaultCode_ = defaultCode;
			allCodes_ = allCodes;
		}
		
		public int getDefaultCode() { return defaultCode_; }
		
		/**
		 * Linear scan of the accepted codes; any code not listed returns false, which makes
		 * refresh fall back to a default constant.
		 */
		public boolean matchesCode(int code) {
			for(int c : allCodes_) {
				if(c == code) {
					return true;
				}
			}
			return false;
		}		
	};
	
	/** Supported rotational sensors */
	public enum Rotational {
		/**
		 * A stored rotational byte of 5 displays as ANALOG_TYPE_1, but picking ANALOG_TYPE_1
		 * writes 0, not 5.
		 */
		ANALOG_TYPE_1(0, new int[] {0, 1, 4, 5, 6}),
		ANALOG_TYPE_2(2, new int[] {2, 3, 7, 8}),
		ITG3200_I2C(9, new int[] {9});
		
		private final int defaultCode_;
		private final int[] allCodes_;
		
		Rotational(int defaultCode, int[] allCodes) {
			defaultCode_ = defaultCode;
			allCodes_ = allCodes;
		}
		
		public int getDefaultCode() { return defaultCode_; }
		
		public boolean matchesCode(int code) {
			for(int c : allCodes_) {
				if(c == code) {
					return true;
				}
			}
			return false;
		}
	};
	
	/** Supported magnetometers */
	public enum Magnetometer {
		/**
		 * Magnetometer codes sit shifted left by one in byte 2, so HMC5883_I2C with active-high
		 * polarity is stored as (2 << 1) | 1 = 5.
		 */
		NONE(0, new int[] {0}),
		AMI306_I2C(1, new int[] {1}),
		HMC5883_I2C(2, new int[] {2});
		
		private final int defaultCode_;
		private final int[] allCodes_;
		
		Magnetometer(int defaultCode, int[] allCodes) {
			defaultCode_ = defaultCode;
			allCodes_ = allCodes;
		}
		
		public int getDefaultCode() { return defaultCode_; }
		
		public boolean matchesCode(int code) {
			for(int c : allCodes_) {
				if(c == code) {
					return true;
				}
			}
			return false;
		}
	};

	private class SensorConfigView extends FrsRecordDisplayPanel {

		static final long serialVersionUID = 5498L;

		private FrsButtonGroup polarity_;
		private TitledCombo accCombo_;
		private TitledCombo rsCombo_;
		private TitledCombo magCombo_;
		private FrsSensorConfigurationRecord mc_;
		private JPanel recordSpecificPanel_;

		public SensorConfigView(FrsSensorConfigurationRecord mc) {
			super(mc);
			mc_ = mc;

			polarity_ = new FrsButtonGroup("Power Enable Polarity",
					new String[] { "Active High", "Active Low" });
			accCombo_ = new TitledCombo(Accelerometer.values(), "Accelerometer");
			rsCombo_ = new TitledCombo(Rotational.values(), "Rotational");
			magCombo_ = new TitledCombo(Magnetometer.values(), "Magnetometer");
			
			// Starts with nothing selected, so the combos show no sensor until refresh reads
			// record data.
			accCombo_.getCombo().setSelectedItem(null);
			rsCombo_.getCombo().setSelectedItem(null);
			magCombo_.getCombo().setSelectedItem(null);
			
			
			recordSpecificPanel_ = getRecordSpecificPanel();

			recordSpecificPanel_.add(polarity_);
			recordSpecificPanel_.add(rsCombo_);
			recordSpecificPanel_.add(accCombo_);
			recordSpecificPanel_.add(magCombo_);

			// Listeners are attached only after the initial null selections, so those selections
			// do not write to the record.
			accCombo_.getCombo().addItemListener(new AccListener());
			rsCombo_.getCombo().addItemListener(new RsListener());
			magCombo_.getCombo().addItemListener(new MagListener());
			polarity_.addActionListener(new PwrPolarityListener());
		}

		private class AccListener implements ItemListener {
			@Override
			public void itemStateChanged(ItemEvent item) {
				
				// Only SELECTED events write; the event for the item being deselected is ignored.
				if(item.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				
				Boolean refreshFlag = false;
				
				// If no data, set some
				if (mc_.getDataInt().length == 0) {
					mc_.setData(new int[] { DEFAULT_CONFIG });
					refreshFlag = true;
				}
				
				// Set the accelerometer byte
				mc_.setByte(0, (byte)((Accelerometer)item.getItem()).getDefaultCode());
				
				if (refreshFlag) {
					refresh();
					refreshFlag = false;
				}
			}
		}

		private class RsListener implements ItemListener {
			@Override
			public void itemStateChanged(ItemEvent item) {
				
				if(item.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				
				Boolean refreshFlag = false;
				
				// if no data, set default
				if (mc_.getDataInt().length == 0) {
					mc_.setData(new int[] { DEFAULT_CONFIG });
					refreshFlag = true;
				}
				
				// set the rotational sensor byte
				mc_.setByte(1, (byte)((Rotational)item.getItem()).getDefaultCode());
				
				if (refreshFlag) {
					refresh();
					refreshFlag = false;
				}
			}
		}

		private class MagListener implements ItemListener {
			@Override
			public void itemStateChanged(ItemEvent item) {
				
				if(item.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				
				Boolean refreshFlag = false;
				
				if (mc_.getDataInt().length == 0) {
					mc_.setData(new int[] { DEFAULT_CONFIG });
					refreshFlag = true;
				}
				
				// Preserve polarity setting
				int pepMag = mc_.getByte(2);
				// Masking to bit 0 drops the old magnetometer code but keeps polarity; with byte 5
				// and AMI306_I2C chosen, 5 & 1 = 1, then 1 | (1 << 1) = 3.
				pepMag &= 0x01;
				
				// Set magnetometer as desired
				pepMag |= ((Magnetometer)item.getItem()).getDefaultCode() << 1;
				mc_.setByte(2, (byte)pepMag);
				
				if (refreshFlag) {
					refresh();
					refreshFlag = false;
				}
			}
		}
		
		/*
		 * Listens for updates to the power enable polarity configuration
		 */
		private class PwrPolarityListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent evt) {

				// The comparison below ignores case, so a command of "Active High" sets bit 0; any
				// other command clears it.
				String cmd = ((JRadioButton)evt.getSource()).getActionCommand();
				
				Boolean refreshFlag = false;

				if (mc_.getDataInt().length == 0) {
					mc_.setData(new int[] { DEFAULT_CONFIG });
					refreshFlag = true;
				}
				
				// Preserve existing magnetometer settings
				int pepMag = mc_.getByte(2);
				
				if(cmd.equalsIgnoreCase("Active high")) {
					pepMag |= 1;
				}
				else {
					// 0xFE clears only bit 0, leaving the magnetometer bits in place.
					pepMag &= 0xFE;
				}
				
				mc_.setByte(2, (byte)pepMag);
				
				if (refreshFlag) {
					refresh();
					refreshFlag = false;
				}
			}
		}

		/**
		 * Reads accelerometer, rotational, magnetometer and polarity in that order. Each
		 * unrecognised code is replaced in the record as well as in the combo, so displaying an
		 * invalid record changes its data and shows one warning per bad field.
		 */
		private void refresh() {
			
			if (mc_.getDataInt().length == 0) {

				accCombo_.getCombo().setSelectedItem(null);
				rsCombo_.getCombo().setSelectedItem(null);
				magCombo_.getCombo().setSelectedItem(null);

				polarity_.setSelectedItem(null);
				
				return;
			}	
			
			// Get the accelerometer settings
			int code = mc_.getByte(0);
			Boolean foundFlag = false;
			for(Accelerometer a : Accelerometer.values()) {
				if(a.matchesCode(code)) {
					accCombo_.getCombo().setSelectedItem(a);
					foundFlag = true;
					break;
				}
			}
			if(!foundFlag) {
					
				// Invalid accelerometer set, set to the first one
				accCombo_.getCombo().setSelectedItem(Accelerometer.LIS331DLH_SPI);
				mc_.setByte(0, (byte)Accelerometer.LIS331DLH_SPI.getDefaultCode());
				warnUser("Invalid or unsupported accelerometer " +
						"selection. Changing to LIS331DLH");
			}
				
			// Get the rotational selection
			code = mc_.getByte(1);
			foundFlag = false;
			for(Rotational r : Rotational.values()) {
				if(r.matchesCode(code)) {
					rsCombo_.getCombo().setSelectedItem(r);
					foundFlag = true;
					break;
				}
			}
			if(!foundFlag) {
				// Invalid rotational selection
				rsCombo_.getCombo().setSelectedItem(Rotational.ANALOG_TYPE_1);
				mc_.setByte(1, (byte)Rotational.ANALOG_TYPE_1.getDefaultCode());
				warnUser("Invalid or unsupported rotational selection. " +
						"Changing to Analog Type 1");
			}

			// Get the magnetometer selection (upper bits of byte 2)
			code = mc_.getByte(2) >> 1;
			foundFlag = false;
			for(Magnetometer m : Magnetometer.values()) {
				if(m.matchesCode(code)) {
					magCombo_.getCombo().setSelectedItem(m);
					foundFlag = true;
					break;
				}
			}
			if(!foundFlag) {
				// Invalid magnetometer selection
				magCombo_.getCombo().setSelectedItem(Magnetometer.NONE);
				// Keeping only bit 0 sets the magnetometer code to 0 (NONE) and preserves
				// polarity, which is read next.
				mc_.setByte(2, (byte)(mc_.getByte(2) & 0x01));
				warnUser("Invalid or unsupported magnetometer selection. " +
						"Changing to None");
			}
			
			// Update the power polarity value
			
			if(0 != (mc_.getByte(2) & 0x01)) {
				// Active high
				polarity_.setSelectedItem("Active High");
			}
			else {
				polarity_.setSelectedItem("Active Low");
			}
		}
		
		/**
		 * Modal dialog owned by this panel, so each warning blocks until dismissed.
		 */
		private void warnUser(String message) {
			JOptionPane.showMessageDialog(this, message, "Sensor Configuration",
					JOptionPane.WARNING_MESSAGE);
		}
	}
	
	public FrsSensorConfigurationRecord() {
		super(FrsRecordType.CONFIG_SENSOR);
	}

	/**
	 * No packing or parsing is needed because the view reads and writes record bytes directly.
	 */
	@Override
	protected void pack() {
	}

	@Override
	protected void parse() {
	}

	/**
	 * recView_ is only assigned here, so refreshView must not run before a view has been created.
	 */
	@Override
	public FrsRecordDisplayPanel createView() {
		recView_ = new SensorConfigView(this);
		setViewLinked(true);
		return recView_;
	}
	
	/**
	 * Builds a plain record from this record's type and its current data words.
	 */
	public FrsBaseRecord getRecordData() {
		return new FrsBaseRecord(getRecordType(), getDataInt());
	}
	
	@Override
	protected void refreshView() {
		recView_.refresh();
	}

}
