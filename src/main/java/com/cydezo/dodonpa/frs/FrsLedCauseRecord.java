package com.cydezo.dodonpa.frs;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * LED cause record
 * 
 * Record to control the LED behavior for each LED cause (see FrsLedCause).
 * Each cause uses one byte of the data record, indexed by the cause ordinal.
 * Bit 0 of the byte marks the behavior as present, and bits 3..7 hold the
 * behavior (0 to 31). A cause without a behavior is shown as -1.
 */
public class FrsLedCauseRecord extends FrsConfigurableRecord {

	/** Local record display panel, "private" for custom method access */
	private FrsLedCauseRecordView recView_;


	/** Extend FrsRecordDisplayPanel to customize the view */
	private class FrsLedCauseRecordView extends FrsRecordDisplayPanel {

		/** UID for Serializable */
		private static final long serialVersionUID = 5268142L;

		/** LED configuration panel */
		private JPanel recordSpecificPanel_;

		/** Scroll pane */
		private JScrollPane scrollPane_;

		/** Panel associated with LED cause */
		private JPanel causePanel_ = new JPanel();

		/**
		 * Internal class to control LED blink behaviors for each specific
		 * cause
		 * 
		 */
		private class CauseControl extends JPanel implements ChangeListener {

			/** UID for Serializable */
			private static final long serialVersionUID = 101268142L;

			/** Spinner using an integer model */
			private SpinnerNumberModel spinnerModel_;

			/** Spinner to control "blink behavior" parameter */
			private JSpinner spinner_;

			/** Label with text description of cause */
			private JLabel descLabel_;

			/** Cause associated with this control */
			private int cause_;

			/** Record associated with change */
			private FrsLedCauseRecord mc_;

			/** Panel containing spinner */
			private JPanel spinnerPanel_;

			private JPanel controlPanel_;

			/**
			 * Create an cause display element
			 * 
			 * @param cause LED cause (starts at 0)
			 * @param description Description of this cause
			 * @param mc Record updated by this control
			 */
			private CauseControl(int cause, String description,
					FrsLedCauseRecord mc) {

				// Save parent record
				cause_ = cause;
				mc_ = mc;

				// Create spinner, from -1 to 31, in main panel
				spinnerModel_ = new SpinnerNumberModel(-1, -1, 31, 1);
				spinner_ = new JSpinner(spinnerModel_);
				spinner_.setAlignmentY(0.5f);
				spinnerModel_.addChangeListener(this);

				// Package spinner in its own panel
				Dimension d = spinner_.getMinimumSize();
				// Adds 5 pixels so the spinner is not clipped inside its fixed-size panel.
				d.height += 5;
				spinnerPanel_ = new JPanel();
				spinnerPanel_.setMaximumSize(d);
				spinnerPanel_.add(spinner_);
				spinnerPanel_.setAlignmentY(0.5f);

				descLabel_ = new JLabel(description);
				descLabel_.setAlignmentY(0.5f);
				controlPanel_ = new JPanel();
				controlPanel_.setLayout(new BoxLayout(controlPanel_,
						BoxLayout.X_AXIS));
				controlPanel_.add(Box.createHorizontalStrut(1));
				controlPanel_.add(spinnerPanel_);
				controlPanel_.add(Box.createHorizontalStrut(2));
				controlPanel_.add(descLabel_);
				d = controlPanel_.getMinimumSize();
				controlPanel_.setPreferredSize(d);

				this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
				this.add(controlPanel_);
				controlPanel_.add(Box.createGlue());
			}

			/**
			 * @param behav Behavior (-1 to 31)
			 */
			private void setBehavior(int behav) {

				// Check for valid input
				if (behav < -1 || behav > 31) {
					// Out-of-range values are ignored, so the control keeps its previous value.
					return;
				}

				// Update behavior
				spinnerModel_.setValue(behav);
			}

			/**
			 * Deal with operator change
			 */
			@Override
			public void stateChanged(ChangeEvent evt) {

				// Get spinner model with new data
				SpinnerNumberModel model = (SpinnerNumberModel) evt.getSource();

				int val = model.getNumber().intValue();
				mc_.updateCause(cause_, val);
			}
		}

		/**
		 * Constructor for view provided by local class
		 * 
		 * @param mc Model controlled by the view
		 */
		public FrsLedCauseRecordView(FrsLedCauseRecord mc) {

			// Create record panel
			super(mc);

			// Create panel for holding causes
			causePanel_.setLayout(new BoxLayout(causePanel_,
					BoxLayout.PAGE_AXIS));

			// Iterate over cause enum
			causeCtrls_ = new CauseControl[FrsLedCause.values().length];
			for (FrsLedCause c : FrsLedCause.values()) {
				// Controls are indexed by ordinal, the same index refreshView and updateCause use
				// for the data byte.
				causeCtrls_[c.ordinal()] = new CauseControl(c.ordinal(), c.toString(),
						mc);

				// Add control to panel
				causePanel_.add(causeCtrls_[c.ordinal()]);
			}

			// Create external scroll pane in container panel
			scrollPane_ = new JScrollPane();
			scrollPane_.setBorder(BorderFactory.createTitledBorder(""));
			scrollPane_.setViewportView(causePanel_);
			
			// Set preferred size to show about four causes
			UIDefaults u = UIManager.getDefaults();
			int scrollBarWidth = u.getInt("ScrollBar.width");
			Dimension dw = causePanel_.getMinimumSize();
			Dimension dh = causeCtrls_[0].getMinimumSize();
			Dimension d = new Dimension();
			// The 17 and 20 are fixed pixel margins added for the border and insets.
			d.width = dw.width + scrollBarWidth + 17;
			d.height = (4 * dh.height) + 20;
			scrollPane_.setPreferredSize(d);

			// Set unit increment
			scrollPane_.getVerticalScrollBar().setUnitIncrement(10);

			// Get generic LED configuration panel, add LED display
			recordSpecificPanel_ = getRecordSpecificPanel();
			recordSpecificPanel_.add(scrollPane_);
		}

		/** LED configuration controls */
		private CauseControl[] causeCtrls_;

		/**
		 * Specialized method for updating controls
		 * 
		 * @param cause LED cause (starts at 0)
		 * @param val Value to use for update
		 */
		private void updateControl(int cause, int val) {
			causeCtrls_[cause].setBehavior(val);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param recType FRS record type
	 */
	public FrsLedCauseRecord(FrsRecordType recType) {
		super(recType);
	}

	/**
	 * Create and bind a custom view
	 * 
	 * @return Custom view
	 */
	@Override
	public FrsRecordDisplayPanel createView() {

		// Build view, and refresh contents
		recView_ = new FrsLedCauseRecordView(this);
		// Must come after recView_ is assigned, since refreshView dereferences it.
		refreshView();

		// Set flag, return view
		setViewLinked(true);
		return recView_;
	}

	/**
	 * No internal parsing required for this record type
	 */
	@Override
	protected void parse() {
		// Nothing to do here
	}

	/** Packing operation not required */
	@Override
	protected void pack() {

		// Nothing to do here
	}

	/**
	 * Present data in view
	 */
	@Override
	protected void refreshView() {

		// Display existing cause records
		int cause = 0;
		byte[] ledByte = getDataByte();
		for (cause = 0; cause < FrsLedCause.values().length; cause ++) {
			int val;
			
			// Handle bogus data
			if (cause < ledByte.length) {
				// Masking with 0xff before the shift avoids sign extension; for example 0xF9 gives
				// 31, not -1.
				if ((ledByte[cause] & 0x01) == 0x01) {
					// LED behavior is valid
					val = ((ledByte[cause] & 0xff) >> 3);
				} else {
					// LED behavior is invalid. Set value as don't care 
					val = -1;
				}
			} else {
				// No record in field, set value as don't care
				val = -1;
			}
			
			// Update view
			recView_.updateControl(cause, val);
		}
	}
	

	/**
	 * Update valid cause as per pulse or cause
	 * 
	 * @param cause LED cause (starts at 0)
	 * @param val Cause behavior (-1 to 31)
	 */
	private void updateCause(int cause, int val) {
		byte behavior;
		
		// Check for don't care value
		if (val == -1) {
			// Destroy record in field, if it exists
			int[] data = getDataInt();
			// A record that is too short already reads as "no behavior", so nothing needs writing.
			// Four causes share each int.
			if (cause < (data.length * 4)) {
				setByte(cause, (byte)0);
			}
		}
		else {
			// Compute packed behavior byte
			int temp = (val << 3);
			// Bit 0 marks the behavior as present. For example, a value of 5 packs to 0x29.
			temp |= 0x01;
			behavior = (byte)temp;
			
			// Set data bit to indicate configuration is present
			try {			
				setByte(cause, behavior);
			}
			catch (IndexOutOfBoundsException e) {
				// Extend data field, insert behavior
				extendData(cause);
				setByte(cause, behavior);
			}
		}
		
		// Trailing zero ints are trimmed, so clearing the highest cause can shorten or empty the
		// record.
		compactData();
	}
	

	/**
	 * Extend LED record for the provided cause
	 *  
	 * @param cause Ensure data record is sufficient for LED cause from 0..cause
	 */
	private void extendData(int cause) {
	
		// Create new data array, copy prior content, zero new content
		int[] oldData = getDataInt();
		int[] newData = new int[(cause / 4) + 1];
		
		for (int i = 0; i < newData.length; i++) {
			newData[i] = 0;
		}
		
		// oldData is never longer here, because extension only happens after an out-of-range
		// write.
		System.arraycopy(oldData, 0, newData, 0, oldData.length);
		
		// Set new data
		setData(newData);
	}
	

	/**
	 * Compact data record to remove any trailing zero integers so that
	 * the last integer in the data record is non-zero.
	 * 
	 * Note that the length of the LED cause record will equal 1 for a cause
	 * value of 0, 2 for a value of 4, and so on.
	 */
	private void compactData() {
		
		// Find last non-zero integer
		int[] oldData = getDataInt();
		int i;
		for (i = (oldData.length - 1); i > -1; i--) {
			if (oldData[i] != 0) {
				break;
			}
		}
		
		// Exit if no non-zero element found, clear array
		if (i == -1) {
			// An all-zero record is stored as null instead of an empty array.
			setData(null);
		}
		else {
			// Create new data array, copy prior content
			int[] newData = new int[i + 1];
			System.arraycopy(oldData, 0, newData, 0, newData.length);
			
			// Set new data
			setData(newData);
		}
	}
}
