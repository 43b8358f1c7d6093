/*
 * Lets a record's data be edited as a comma-separated list of integers in one text field. The
 * nested view adds a label and the field to the record-specific panel, then hands the field back
 * through linkDataField, which attaches a key listener and keeps the field for later use. Each key
 * release reparses the whole text and passes the resulting array to setData, while refreshView
 * writes the record's toString() back into the same field.
 */
package com.cydezo.dodonpa.frs;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FrsNumberRecord extends FrsConfigurableRecord {
	
	private class NumberRecordView extends FrsRecordDisplayPanel {

		private static final long serialVersionUID = 5L;
		private static final int MIN_CHAR_WIDTH = 10;

		private FrsNumberRecord mc_;
		private JPanel recordSpecificPanel_;
		private JLabel dataLabel_;
		private JTextField dataText_;

		public NumberRecordView(FrsNumberRecord mc) {
			super(mc);
			mc_ = mc;
			
			dataLabel_ = new JLabel("Data: ");
			dataText_ = new JTextField(MIN_CHAR_WIDTH);
			
			recordSpecificPanel_ = getRecordSpecificPanel();
			recordSpecificPanel_.add(dataLabel_);
			recordSpecificPanel_.add(dataText_);
			
			// Registers the listener and stores the field in dataView_, which keyReleased and
			// refreshView both read; neither has a field to use until a view has been built.
			mc_.linkDataField(dataText_);
		}
	}

    private static Logger log_ = Logger.getLogger(FrsNumberRecord.class.getName());
	private JTextField dataView_;

	public FrsNumberRecord(FrsRecordType recType) {
		super(recType);
	}

	@Override
	public FrsRecordDisplayPanel createView() {
		NumberRecordView recView = new NumberRecordView(this);
		setViewLinked(true);
		return recView;
	}
	
	public class NumberFieldListener implements KeyListener {

		@Override
		public void keyPressed(KeyEvent evt) {
			
		}

		@Override
		public void keyReleased(KeyEvent evt) {
			String valueString = dataView_.getText();
			// split drops trailing empty pieces but keeps inner ones, so "1,,2" gives three pieces
			// whose middle slot stays 0, and "1,2," gives two.
			String [] valueStringArray = valueString.split(",");
			int[] valueArray = new int[valueStringArray.length];
			// An empty string still splits into one empty piece, so it is mapped here to an empty
			// array rather than to {0}.
			if (!valueString.equals("")) {
				for (int i=0; i<valueArray.length; ++i) {
					if (!valueStringArray[i].equals("")) {
						try {
							valueArray[i] = stringToInt(valueStringArray[i]);
							setStatus("");
						} catch (NumberFormatException e) {
							// Returning before setData leaves the record's previous data in place,
							// and only the status shows the error.
							log_.warning("Unable to parse property value: " + e.toString());
		                    setStatus("Parsing error: " + e.toString());
		                    return;
						}
					}
				}
			} else {
				valueArray = new int[0];
			}
			setData(valueArray);
			
		}

		@Override
		public void keyTyped(KeyEvent evt) {
			
		}
	}


	
	private void linkDataField(JTextField dataView) {
		dataView.addKeyListener(new NumberFieldListener());
		dataView_ = dataView;
	}
	

	@Override
	protected void parse() {
	}

	@Override
	protected void refreshView() {
		dataView_.setText(toString());
	}

	@Override
	protected void pack() {
		
	}

	

}
