package com.cydezo.dodonpa.frs;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
*
* Button configuration record.
*
*/

public class FrsButtonConfigurationRecord extends FrsConfigurableRecord{

	/**
	 * Set by createView; refreshView dereferences it, so createView must run first.
	 */
	private ButtonConfigView recView_;
	
	private class ButtonConfigView extends FrsRecordDisplayPanel{

		private static final long serialVersionUID = 2136865446473602291L;
		
		private static final String SPINNER_TITLE = "How Many";
		private static final String CONFIG_MATRIX = "Matrix";
		private static final String CONFIG_SINGLE = "Singles";
		/**
		 * Record layout: byte 0 is the button count, byte 1 rows, byte 2 columns. Rows and columns
		 * of 3/3 mean matrix; 0/0 means singles.
		 */
		private static final int MAX_ROW_COL = 3;
		private static final int MAX_SINGLES = 6;
		private static final int MAX_MATRIX = 9;
		
		private JPanel spinnerPanel_;
		private JSpinner singlesSpinner_;
		private SpinnerNumberModel singlesModel_;
		
		private JPanel recordSpecificPanel_;
		private FrsButtonGroup matrixCtrl_;
		
		private FrsButtonConfigurationRecord mc_;
		
		public ButtonConfigView(FrsButtonConfigurationRecord mc){
			super(mc);
			
			mc_ = mc;
			recordSpecificPanel_ = getRecordSpecificPanel();
			
			spinnerPanel_ = new JPanel();
			spinnerPanel_.setLayout(new GridLayout(0,1));
			
			// A radio button's action command defaults to its label, which the listener and
			// setSelectedItem compare against.
			matrixCtrl_ = new FrsButtonGroup("Configuration",
											 new String[] {CONFIG_MATRIX, CONFIG_SINGLE});
			
			singlesModel_ = new SpinnerNumberModel(0, 0, MAX_SINGLES, 1);
			singlesSpinner_ = new JSpinner(singlesModel_);
			TitledBorder b = BorderFactory.createTitledBorder(SPINNER_TITLE);
			spinnerPanel_.setBorder(b);
			
			/* Get the panel size and the model size for reference. */
			Dimension sz = spinnerPanel_.getMinimumSize();
			FontMetrics fm = spinnerPanel_.getFontMetrics(getFont());
			
			// Example: title 60 px in a 100 px panel gives a 95 px strut; a 120 px title gives 127
			// px.
			int width = fm.stringWidth(SPINNER_TITLE);
			/* XXX: All magic numbers.  Make component bigger than the title. */
			if (width < sz.width)
			{
				/* Keep it within the containing panel. */
				width = sz.width * 95 / 100;
			}
			else
			{
				/* Use 106% of the width of the description. */
				width = width * 106 / 100;
			}
			spinnerPanel_.add(Box.createHorizontalStrut(width));
			spinnerPanel_.add(singlesSpinner_);
			
			recordSpecificPanel_.add(matrixCtrl_);
			recordSpecificPanel_.add(spinnerPanel_);
			
			singlesSpinner_.addChangeListener(new SinglesListener());
			
			matrixCtrl_.addActionListener(new ButtonConfigListener());
		}
		
		
		private class ButtonConfigListener implements ActionListener{
			@Override
			public void actionPerformed(ActionEvent evt){
				String cmd = ((JRadioButton)evt.getSource()).getActionCommand();
			
				/* If there isn't any data, set something up here and
				 * refresh the view afterwards.
				 */
				Boolean refreshFlag = false;
				
				// One zero word makes bytes 0 to 3 writable. The view is refreshed afterwards
				// because it was showing the empty state.
				if(mc_.getDataInt().length == 0){
					mc_.setData(new int[] {0});
					refreshFlag = true;
				}
				/* Special checks for matrix/single values.
				 * If the value in the spinner is >=7, and changing
				 * to singles, this should force the singles value 
				 * to six.
				 */
				if (cmd.equalsIgnoreCase(CONFIG_MATRIX))
				{
					mc_.setByte(1, (byte)MAX_ROW_COL);
					mc_.setByte(2, (byte)MAX_ROW_COL);
					singlesModel_.setMaximum(MAX_MATRIX);
				}
				else if (cmd.equalsIgnoreCase(CONFIG_SINGLE))
				{
					mc_.setByte(1, (byte)0);
					mc_.setByte(2, (byte)0);
					// Lowering the maximum does not change the current value, so a count above 6
					// is clamped below.
					singlesModel_.setMaximum(MAX_SINGLES);
					/* Check to see the number of buttons selected. */
			    	if (Integer.parseInt(singlesModel_.getValue().toString()) > MAX_SINGLES)
			    	{
			    		singlesModel_.setValue(MAX_SINGLES);
			    		mc_.setByte(0, (byte)MAX_SINGLES);
			    		warnUser("Too many buttons for singles configuration. Changing to maximum value.");
			    	}
				}
				else
				{
					/* This should never happen. */
					mc_.setByte(1, (byte)0);
					mc_.setByte(2, (byte)0);
					singlesModel_.setMaximum(MAX_SINGLES);
				}
				if(refreshFlag){
					refresh();
					refreshFlag = false;
				}
			}
		}
		
		private class SinglesListener implements ChangeListener{
			@Override
			public void stateChanged(ChangeEvent evt){
				/* If there isn't any data, set something up here and
				 * refresh the view afterwards.
				 */
				Boolean refreshFlag = false;
				// The spinner range is 0 to 9, so the byte cast does not truncate.
				byte numButtons = (byte)Integer.parseInt(((JSpinner)evt.getSource()).getValue().toString());
				
				if(mc_.getDataInt().length == 0){
					mc_.setData(new int[] {0});
					refreshFlag = true;
				}
				mc_.setByte(0, numButtons);
				if(refreshFlag){
					refresh();
					refreshFlag = false;
				}
			}
		}
		
		private void refresh() {
			/* If the data array isn't filled out, set all fields to empty. The spinner
			 * listener is detached meanwhile so that resetting the spinner does not
			 * create record data.
			 */
			if(mc_.getDataInt().length == 0){
				ChangeListener[] cla = singlesSpinner_.getChangeListeners();
				for(int idx = 0; idx < cla.length; idx++){
					if(cla[idx] instanceof SinglesListener){
						singlesSpinner_.removeChangeListener(cla[idx]);
					}
				}
				singlesSpinner_.getModel().setValue(0);
				for(int idx = 0; idx < cla.length; idx++){
					if(cla[idx] instanceof SinglesListener){
						singlesSpinner_.addChangeListener(cla[idx]);
					}
				}
				matrixCtrl_.setSelectedItem(null);
				return;
			}			
			
			/* Otherwise, we really must have proper data in the data packet. */
			int numButtons = (int)mc_.getDataByte()[0];
			int row = (int)mc_.getByte(1);
			int col = (int)mc_.getByte(2);
			
			/* Handle the different cases.
			 * 1. 3 x 3 Matrix
			 * 2. Singles.
			 * 3. Invalid configuration.
			 */
			if (row == MAX_ROW_COL && col == MAX_ROW_COL)
			{
				matrixCtrl_.setSelectedItem(CONFIG_MATRIX);
				singlesModel_.setMaximum(MAX_MATRIX);
				/* Check to see the number of buttons selected. */
		    	if (numButtons > MAX_MATRIX)
		    	{
		    		// Setting the spinner fires SinglesListener, which also writes the value into
		    		// byte 0.
		    		singlesSpinner_.setValue(MAX_MATRIX);
		    		mc_.setByte(0, (byte)MAX_MATRIX);
		    		warnUser("Too many buttons for matrix configuration. Changing to maximum value.");
		    	}
		    	else
		    	{
		    		singlesSpinner_.setValue(numButtons);
		    	}
			}
			else if (row == 0 && col == 0)
			{
				matrixCtrl_.setSelectedItem(CONFIG_SINGLE);
				singlesModel_.setMaximum(MAX_SINGLES);
		    	if (numButtons > MAX_SINGLES)
		    	{
		    		singlesSpinner_.setValue(MAX_SINGLES);
		    		mc_.setByte(0, (byte)MAX_SINGLES);
		    		warnUser("Too many buttons for singles configuration. Changing to maximum value.");
		    	}
		    	else
		    	{
		    		singlesSpinner_.setValue(numButtons);
		    	}
			}
			else
			{
				// Any row/column pair other than 3/3 or 0/0 is rewritten to singles, so refresh
				// can change the record data.
				warnUser("Invalid configuration. Changing to singles.");
				matrixCtrl_.setSelectedItem(CONFIG_SINGLE);
				
				mc_.setByte(1, (byte)0);
				mc_.setByte(2, (byte)0);
				singlesModel_.setMaximum(MAX_SINGLES);
		    	if (numButtons > MAX_SINGLES)
		    	{
		    		singlesSpinner_.setValue(MAX_SINGLES);
		    		mc_.setByte(0, (byte)MAX_SINGLES);
		    		warnUser("Too many buttons for singles configuration. Changing to maximum value.");
		    	}
		    	else
		    	{
		    		singlesSpinner_.setValue(numButtons);
		    	}
			}
		}
		
		private void warnUser(String w){
			JOptionPane.showMessageDialog(this,
					w,
					"Button Configuration",
					JOptionPane.WARNING_MESSAGE);
		}

	}
	
	public FrsButtonConfigurationRecord(){
		super(FrsRecordType.CONFIG_BUTTON);
	}
	
	@Override
	public FrsRecordDisplayPanel createView(){
		// The view must exist before refreshView dereferences recView_.
		recView_ = new ButtonConfigView(this);
		refreshView();
		setViewLinked(true);
		return recView_;
	}
				
	@Override
	protected void parse(){
		/* Do nothing. There is no need to parse the object. */
		return;
	}

	
	@Override
	protected void refreshView(){
		/* Populate the view from the record data. */
		recView_.refresh();
	}

	
	/**
	 * Nothing is needed here because both listeners write straight into the record bytes.
	 */
	@Override
	protected void pack(){
		/* Do nothing. The view writes the record data directly. */
		return;
	}

}
