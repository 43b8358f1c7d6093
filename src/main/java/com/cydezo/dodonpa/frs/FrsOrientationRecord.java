/*
 * Edits a four-value orientation record through four QPointControl fields labelled X, Y, Z and W,
 * plus a button that zeroes them all. dataCache_ is the state every path shares: each field's
 * listener writes its own slot and passes the whole array to setData, setDefaults fills it with
 * zeros, and refreshView rebuilds it from the record before the view redraws. A null cache means
 * the record does not hold exactly four values, and the view then clears every control.
 */
package com.cydezo.dodonpa.frs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class FrsOrientationRecord extends FrsConfigurableRecord {
	
	private static Logger log_ = Logger.getLogger(FrsOrientationRecord.class.getName());
	
	private OrientationRecordView recordView_;
	
	/**
	 * Null until input, the defaults button or a four-value refresh creates it; slot i belongs to
	 * axis i.
	 */
	private int[] dataCache_ = null;
	
	private class OrientationRecordView extends FrsRecordDisplayPanel {
		
		private static final long serialVersionUID = 8858871728334096921L;
		
		private QPointControl[] axes_;
		private JPanel recordSpecificPanel_;
		private JButton defaultButton_;
		
		public OrientationRecordView(final FrsConfigurableRecord mc) {
			super(mc);
			final FrsOrientationRecord thisRecord = (FrsOrientationRecord)mc;
			axes_ = new QPointControl[4];
			axes_[0] = new QPointControl(30, true, "X");
			axes_[1] = new QPointControl(30, true, "Y");
			axes_[2] = new QPointControl(30, true, "Z");
			axes_[3] = new QPointControl(30, true, "W");
			
			recordSpecificPanel_ = getRecordSpecificPanel();
			recordSpecificPanel_.setLayout(new BoxLayout(recordSpecificPanel_, BoxLayout.X_AXIS));
			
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
	        
			for (int i=0; i < 4; ++i) {
				recordSpecificPanel_.add(Box.createHorizontalGlue());
				recordSpecificPanel_.add(Box.createHorizontalStrut(20));
				recordSpecificPanel_.add(axes_[i]);
				// The index tells the listener which cache slot its axis owns, from 0 for X to 3
				// for W.
				QPointFieldListener listener = new QPointFieldListener(axes_[i], i);
				axes_[i].setInputListener(listener);
			}
			
		}
		
		public void refresh() {
			for (int i=0; i < 4; ++i) {
				if (dataCache_ == null)
					axes_[i].setAsClear();
				else
					axes_[i].setQPointValue(dataCache_[i]);
			}
		}
	}

	public FrsOrientationRecord() {
		super(FrsRecordType.ORIENTATION);
	}
	
	public class QPointFieldListener implements QPointControl.InputListener {
		
		private QPointControl field_;
		private int offset_;
		
		public QPointFieldListener(QPointControl field, int offset) {
			field_ = field;
			offset_ = offset;
		}
		
		@Override
		public void onInput() {
			try {
				int value = field_.getQPointValue();
				setStatus("");
				// Editing one axis of an empty record creates a zeroed cache, so entering 5 in Y
				// first sends {0, 5, 0, 0}.
				if (dataCache_ == null) {
					dataCache_ = new int[4];
				}
				dataCache_[offset_] = value;
				setData(dataCache_);
			} catch (NumberFormatException e) {
				// A value that fails to parse leaves both the cache and the record's data
				// unchanged and is reported only through the log and the status.
				log_.warning("Unable to parse property value: " + e.toString());
                setStatus("Parsing error: " + e.toString());
			}
		}
	}
	
	public void setDefaults() {
		if (dataCache_ == null) 
			dataCache_ = new int[4];
		dataCache_[0] = 0;
		dataCache_[1] = 0;
		dataCache_[2] = 0;
		dataCache_[3] = 0;
		setData(dataCache_);
	}

	@Override
	public FrsRecordDisplayPanel createView() {
		recordView_ = new OrientationRecordView(this);
		setViewLinked(true);
		return recordView_;
	}

	@Override
	protected void parse() {

	}

	@Override
	protected void pack() {

	}

	@Override
	protected void refreshView() {
		// Any length other than four, zero included, drops the cache, so refresh clears the fields
		// instead of showing partial values.
		if (getLength() != 4) {
			dataCache_ = null;
		} else {
			if (dataCache_ == null) dataCache_ = new int[4];
			for (int i=0; i<4; ++i) {
				dataCache_[i] = getInt(i);
			}
		}
		recordView_.refresh();
	}

}
