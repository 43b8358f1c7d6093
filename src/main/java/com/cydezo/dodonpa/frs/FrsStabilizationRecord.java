package com.cydezo.dodonpa.frs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Provides definition, management and GUI display structure for Stabilization
 * Records.
 */
public class FrsStabilizationRecord extends FrsConfigurableRecord 
{
	private static Logger log_ = Logger.getLogger(FrsStabilizationRecord.class
			.getName());

	/**
	 * Four fixed-point fields. Scaling uses 30 fractional bits and the three angles in rad use 29.
	 * All are unsigned.
	 */
	private class StabilizationRecordView extends FrsRecordDisplayPanel {
		private static final long serialVersionUID = 4637316036632626378L;

		private QPointControl[] params_;
		private JPanel recordSpecificPanel_;
		private JButton defaultButton_;

		public StabilizationRecordView(FrsConfigurableRecord mc) {
			super(mc);

			final FrsStabilizationRecord thisRecord = (FrsStabilizationRecord) mc;

			params_ = new QPointControl[4];
			// Create the configuration controls
			params_[0] = new QPointControl(30, false, "Scaling");
			params_[1] = new QPointControl(29, false, "Max rotation", "rad");
			params_[2] = new QPointControl(29, false, "Max error", "rad");
			params_[3] = new QPointControl(29, false, "Stability magnitude",
					"rad");

			recordSpecificPanel_ = getRecordSpecificPanel();
			recordSpecificPanel_.setLayout(new BoxLayout(recordSpecificPanel_,
					BoxLayout.X_AXIS));

			defaultButton_ = new JButton("Set defaults");
			defaultButton_.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					thisRecord.setDefaults();
				}
			});
			
			recordSpecificPanel_.add(Box.createHorizontalGlue());
			recordSpecificPanel_.add(Box.createHorizontalStrut(20));
			recordSpecificPanel_.add(defaultButton_);

			// Index i is also the record word the field writes, so the control order must match
			// the record layout.
			for (int i = 0; i < 4; ++i) {
				// Add the controls and their listeners
				recordSpecificPanel_.add(Box.createHorizontalGlue());
				recordSpecificPanel_.add(Box.createHorizontalStrut(20));
				recordSpecificPanel_.add(params_[i]);
				QPointFieldListener listener = new QPointFieldListener(
						params_[i], i);
				params_[i].setInputListener(listener);
			}
		}

		/**
		 * Update the GUI with the current controller state
		 */
		public void refresh() {

			for (int i = 0; i < 4; ++i) {
				// A null cache means the record has no usable four-word data, so every field shows
				// CLEAR instead of a number.
				if (dataCache_ == null)
					params_[i].setAsClear();
				else
					params_[i].setQPointValue(dataCache_[i]);
			}
		}
	};

	/**
	 * Local copy of the four record words. It is null while the record length is not 4.
	 */
	private int[] dataCache_ = null;

	/**
	 * 
	 * Listens for motion control parameter changes and updates the stabilization
	 * record data accordingly.
	 * 
	 */
	public class QPointFieldListener implements QPointControl.InputListener {
		// The value field
		private QPointControl field_;
		// The field offset
		private int offset_;

		/**
		 * QPointFieldListener Constructor.
		 * 
		 * @param field
		 *            The field where the value shall be updated.
		 * @param offset
		 *            The offset of the field.
		 */
		public QPointFieldListener(QPointControl field, int offset) {
			field_ = field;
			offset_ = offset;
		}

		/**
		 * Callback everytime a new input has been received.
		 */
		public void onInput() {
			// getQPointValue throws NumberFormatException on text such as CLEAR. The record is
			// then left unchanged and the error is shown in the status.
			try {

				int value = field_.getQPointValue();

				setStatus("");

				// The first edit on an empty record creates all four words. The fields not yet
				// edited are written as 0.
				if (dataCache_ == null)
					dataCache_ = new int[4];

				dataCache_[offset_] = value;

				setData(dataCache_);
			} catch (NumberFormatException e) {
				log_.warning("Unable to parse property value: " + e.toString());
				setStatus("Parsing error: " + e.toString());
			}
		}
	}

	private StabilizationRecordView recordView_;

	public FrsStabilizationRecord() {
		super(FrsRecordType.AR_VR_STABILIZATION);
	}

	@Override
	public FrsRecordDisplayPanel createView() {
		recordView_ = new StabilizationRecordView(this);
		setViewLinked(true);
		return recordView_;
	}

	/**
	 * Sets the default stabilization parameters
	 */
	public void setDefaults() {
		// One-time storage of data cache
		if(dataCache_ == null){
			dataCache_ = new int[4];
		}
		// Unsigned Q30, so 0.2 becomes (int)(0.2 * 2^30) = 214748364.
		dataCache_[0] = QPointControl.convertDoubleToQPoint(0.2, false, 30);
		dataCache_[1] = QPointControl.convertDoubleToQPoint(0.131, false, 29);
		dataCache_[2] = QPointControl.convertDoubleToQPoint(0.262, false, 29);
		dataCache_[3] = QPointControl.convertDoubleToQPoint(0.00175, false, 29);
		setData(dataCache_);
	}
	
	@Override
	protected void parse() {
	}

	@Override
	protected void pack() {
	}

	@Override
	protected void refreshView() {
		// Any length other than four words is treated as no data, and the fields show CLEAR.
		if (getLength() != 4) {
			dataCache_ = null;
		} else {
			if (dataCache_ == null)
				dataCache_ = new int[4];

			for (int i = 0; i < 4; ++i) {
				dataCache_[i] = getInt(i);
			}
		}
		recordView_.refresh();
	}

}
