package com.cydezo.dodonpa.frs;

import com.cydezo.cyclone.driver.PropertyLoader;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Extends FrsBaseRecord by adding external enable control.
 * 
 * In addition to raw bytes, this abstract class maintains an "enabled" flag
 * to indicate if the record is intended for update, status indication, view
 * control, and import/export.
 * 
 * A number of abstract methods can be extended to parse internal data into
 * associated data fields, pack data fields into internal data, reflect
 * data in supplied view, and create a view.
 */
public abstract class FrsConfigurableRecord extends FrsBaseRecord {
	private static Logger log_ = Logger.getLogger(FrsConfigurableRecord.class.getName());
	
	
	/** View linked flag */
	private boolean viewLinked_ = false;
	
	/** Enabled flag for this record type, default to false */
	private boolean enabled_ = false;
	
	/** Last known record status */
	private String status_;
	
	/** Comparator label */
	private JLabel comparatorLabel_;
	
	/** Status label */
	private JLabel statusLabel_;
	
	/** Enable control */
	private JCheckBox enableControl_;

	
	/**
	 * Enum-derived constructor
	 * 
	 * @param recType FRS record type
	 */
	public FrsConfigurableRecord(FrsRecordType recType) {
		super(recType);
	}
	
	
	/**
	 * Check if this record should take effect
	 * 
	 * @return Enable status
	 */
	public boolean isEnabled() {
		return enabled_;
	}
	
	
	/**
	 * Set enable status of this record
	 */
	void setEnable(boolean enable) {
		enabled_ = enable;
		// Requires a linked view: enableControl_ is only assigned in linkEnableListener, so
		// calling this first throws NullPointerException. Selecting the box also fires the enable
		// listener, which sets the same value.
		enableControl_.setSelected(enabled_);
	}
	
	
	/**
	 * Get record status
	 * 
	 * @return Last known record status
	 */
	public String getStatus() {
		return status_;
	}
	
	
	/**
	 * Set record status
	 * 
	 * @param status Record status
	 */
	public void setStatus(String status) {
		// Update status string and label
		status_ = status;
		// Requires linkEnableListener to have run first, since statusLabel_ stays null until then.
		statusLabel_.setText("Status: " + status_);
	}

	
	/**
	 * Enable listener
	 */
	private class EnableListener implements ItemListener {
		/**
		 * Process item state change
		 */
		@Override
		public void itemStateChanged(ItemEvent item) {
			// Check for select
			if (item.getStateChange() == ItemEvent.SELECTED) {
				// Keeps the flag in step with the check box, so a user toggle changes what
				// isEnabled reports.
				enabled_ = true;
			}
			else {
				enabled_ = false;
			}
		}
	}	
		
		
	/**
	 * Link known 3rd party view to the enable listener
	 * 
	 * @param view 3rd party view
	 * 
	 * @return ItemListener to connect to the view
	 */
	public ItemListener linkEnableListener(FrsRecordDisplayPanel view) {		
		
		// Save references to necessary external objects
		statusLabel_ = view.getStatusLabel();
		comparatorLabel_ = view.getCompareLabel();
		// The view's controls are held here so setEnable and setStatus can update them later.
		enableControl_ = view.getEnableButton();
		
		// Set enable flag, force check
		enabled_ = true;
		// A linked record starts enabled, whatever the flag held before; this runs before the
		// listener is returned, so the listener does not see this change.
		enableControl_.setSelected(enabled_);
		
		return new EnableListener();
	}
	
	
	/**
	 * Create and bind a default view
	 * 
	 * @return Default view
	 */
	public abstract FrsRecordDisplayPanel createView();
	
	
	/**
	 * Type-specific data parsing method
	 */
	protected abstract void parse();
	
	
	/**
	 * Type-specific data packing method
	 */
	protected abstract void pack();


	/**
	 * Present data in view
	 */
	protected abstract void refreshView();
	

	/**
	 * Update record from supplied input record, enable copying
	 * 
	 * @param baseRecord Input record
	 * @throws IllegalArgumentException thrown for record type mismatch
	 */
	public void setRecordData(FrsBaseRecord baseRecord) {

		// Check record type
		if (getRecordType().equals(baseRecord.getRecordType())) {

			// Set base data
			setData(baseRecord.getDataInt());
			
			// Update data fields
			parse();
			
			// Update view
			refreshView();
		}
		else {
			// Throw exception on record mismatch
			throw new IllegalArgumentException("Record type mismatch.");
		}
	}
	

	/**
	 * Convert to string, using a property-file compliant format.
	 * 
	 * @return String property
	 */
	public String toProperty() {
		// Pack data to ensure output matches view contents
		pack();
		// The key matches the one fromProperty reads, so toProperty output can be loaded back with
		// fromProperty.
		return "frs." + getRecordType().toString() + "=" + toString();
	}

	
	/**
	 * Parse a string to low-level data fields, using a property-file format.
	 * 
	 * If the input is invalid, the data will be unmodified. An input value of
	 * "CLEAR" will empty the record's data field.
	 * 
	 * @param value Input string value
	 * @return valid Flag to indicate if the string was parsed to valid fields
	 */
	public boolean fromString(String value) {
		
		// Check for empty string input
		if (value == null || value.isEmpty() || value.matches("^\\s*$")) {
			// Do NOT clear data
			return false;
		}
		// Check for ignore tag
		else if (value.matches("^\\s*IGNORE\\s*$")) {
			// Leave data as is
			return false;
		}
		// Check for clear tag
		else if (value.matches("^\\s*CLEAR\\s*$")) {
			// Remove data
			setData(new int[]{});
			// setData already parses and refreshes, so these calls repeat that work; the result is
			// an empty record, not a null one.
			parse();
			if (viewLinked_) {
				refreshView();
			}
			
			return true;
		}
		
		// Parse input string
		String[] valueStringArray = value.split(",");
		// Empty fields stay 0, so "1,,2" yields {1, 0, 2}. A trailing comma adds nothing because
		// String.split drops trailing empty strings.
		int[] valueArray = new int[valueStringArray.length];
		
		// Convert string to integer
		for (int i = 0; i < valueArray.length; i++) {
			
			// Skip empty strings
			if (!valueStringArray[i].equals("")) {

				// Convert as hex or base 10 value
				try {
					valueArray[i] = stringToInt(valueStringArray[i]);
				}
				// Notify upon error, but do not reset value array
				catch (NumberFormatException e) {
					log_.warning("Unable to parse property value: " + e.toString());
					// One bad field rejects the whole value, and the stored data stays as it was
					// because setData has not run yet.
					return false;
				}
			}
		}
		
		// Set data, notify success
		setData(valueArray);
		// Parse and refresh repeat work that setData has already done.
		parse();
		
		// Update view
		if (viewLinked_) {
			refreshView();
		}
		return true;
	}

	
	/**
	 * Update record data from property file
	 * 
	 * @param props Property loader
	 * 
	 * @return Status of property file parsing
	 * @throws FrsPropertyNotFound thrown on missing property
	 */
	public boolean fromProperty(PropertyLoader props)
			throws FrsPropertyNotFound {
		
		// Format property string
		String propName = "frs." + getRecordType().toString();

		// Get property from file
		String valueString = props.getProperty(propName);
		if (valueString == null) {
			log_.warning("No property found for: " + propName);
			// A missing key throws, but a blank, IGNORE or bad value only returns false.
			throw new FrsPropertyNotFound(propName);
		}
		
		// Returns true only when the data changed, either by a valid list or by CLEAR.
		return fromString(valueString);
	}

	
	/**
	 * Update record data, reconfigure data panel
	 * 
	 * @param data Input data
	 */
	@Override
	public void setData(int[] data) {

		// Set base data
		super.setData(data);
		
		// Re-parse data
		parse();
		
		// Refresh view
		if (viewLinked_) {
			// Refreshes only once a view exists, because refreshView in subclasses touches view
			// components that are null before createView.
			refreshView();
		}
	}

	
	/**
	 * Check if this record is linked to a view
	 * 
	 * @return View-linked flag
	 */
	public boolean isViewLinked() {
		
		return this.viewLinked_;
	}
	
	
	/**
	 * Set if view has been bound
	 */
	public void setViewLinked(boolean viewLinked) {
		
		viewLinked_ = viewLinked;
	}
	

	/**
	 * Simple packing helper method to convert a hex ("0x" prefix) or base 10
	 * string representation into an integer, truncated to 32 bits. If the
	 * string is invalid, a number format exception is thrown.
	 * 
	 * @param text Value to be packed
	 * @return Packed integer
	 */
	protected int stringToInt(String text) {
		long longVal;
		String trimmed = text.trim();

		// Convert string to integer, hexadecimal if prefixed with "0x"
		if (trimmed.startsWith("0x", 0)) {

			// Convert as a hexadecimal value
			longVal = Long.parseLong(trimmed.substring(2), 16);

		} else {
			// Convert as a Base 10 value
			longVal = Long.parseLong(trimmed);
		}

		// Truncate into 32-bit value, if necessary, and return as integer
		return (int) longVal;
	}

}
