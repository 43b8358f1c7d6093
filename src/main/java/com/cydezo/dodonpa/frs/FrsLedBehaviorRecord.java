/*
 * Edits a record that holds a list of 32-bit packed LED behavior entries, each either a blink
 * pattern or a PWM pattern. parse decodes the record's int data into LedBehavior objects. The
 * Swing view shows one entry in detail, with its neighbours as hex labels. Every widget or button
 * change updates the object list and calls pack, which re-encodes the whole list into the record
 * data. The view's position_ index is shared state: the scroll bar, the add and delete buttons and
 * every field listener read or write it, and refresh must run after it changes. createView must
 * run before refreshView or any listener, since they use recView_ and model_.
 */
package com.cydezo.dodonpa.frs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds the decoded entries in model_ and the single view in recView_. The list is kept to at most
 * 32 entries: parse truncates longer data, and refreshView offers only deletion at that size.
 */
public class FrsLedBehaviorRecord extends FrsConfigurableRecord {

	/* ################################################################
	 * Constants
	 */
	
	private static final String[] BEHAV_DEFAULT_OPTS = {
		"No", "Yes"
	};
	/**
	 * The index of each option is the value stored in the entry's field, because the listeners
	 * store the combo index directly and refreshDetail selects by field value. Reordering any of
	 * these option arrays changes the encoding.
	 */
	private static final String[] BLINK_SCALE_OPTS = {
		"25000us", "31250us", "83333us", "200000us"
	};
	private static final String[] BLINK_ORDER_OPTS = {
		"on->off", "off->on"
	};
	private static final String[] PWM_SCALE_OPTS = {
		"20ms", "40ms", "80ms", "160ms"
	};
	private static final String[] PWM_CONTINUE_OPTS = {
		"No", "Yes"
	};
	
	/**
	 * The button labels double as action commands. A JButton with no explicit action command
	 * reports its text, and ButtonActionListener compares that text against these constants.
	 */
	private static final String BUTTON_ADD_PWM = "New PWM";
	private static final String BUTTON_ADD_BLINK = "New Blink";
	private static final String BUTTON_DELETE = "Delete";
	
	
	
	/* ################################################################
	 * Instance fields
	 */
	
	/**
	 * The actual record.  ArrayList of LedBehavior objects.
	 */
	private ArrayList<LedBehavior> model_;
	
	/**
	 * The view widget.
	 */
	private LedBehaviorView recView_;
	

	
	/* ################################################################
	 * Inner classes
	 */
	
	private class LedBehavior {
		
		/* ######## Constants ######## */
		
		private static final int NEW_PWM_DEFAULT = 0x4000000;
		/**
		 * Bit 26 clear makes this a blink entry with every field zero. NEW_PWM_DEFAULT sets only
		 * bit 26, so it decodes as a PWM entry whose fields are all zero.
		 */
		private static final int NEW_BLINK_DEFAULT = 0x0;

		/* ######## Instance fields ######## */
		
		private int default_ = 0;
		/**
		 * The ranges in the trailing comments match the bit widths setEntry extracts. The setters
		 * store whatever they are given, and getEntry shifts without masking, so callers must keep
		 * values in range or they spill into neighbouring fields.
		 */
		private int priority_ = 0;		// 0~15 each
		private int blinkPwm_ = 0;		// 0b0~0b1
		
		/**
		 * Blink-only fields, used when blinkPwm_ is 0.
		 */
		private int bScale_ = 0;		// 0b0~0b11
		private int pol_ = 0;			// 0b0~0b1
		private int on_ = 0;			// 0~15
		private int off_ = 0;			// 0~15
		private int cnt1_ = 0;			// 0~31
		private int pause_ = 0;			// 0~31
		private int cnt2_ = 0;			// 0~15
		
		/**
		 * PWM-only fields, used when blinkPwm_ is 1. Both sets live in one object, but only the
		 * set matching blinkPwm_ is decoded or encoded.
		 */
		private int pScale_ = 0;		// 0b0~0b11
		private int intensity1_ = 0;	// 0~15 each
		private int intensity2_ = 0;	// 0~15
		private int time1_ = 0;			// 0~31 each
		private int time2_ = 0;			// 0~31
		private int continue_ = 0;		// 0b0~0b1
		private int next_ = 0;			// 0~31
		
		
		/* ######## Constructors ################ */
		
		/**
		 * Constructs a behavior from a bitpacked entry.
		 */
		private LedBehavior(int entry) {
			setEntry(entry);
		}
		
		/* ######## Setters ################ */

		/**
		 * Takes the bitpacked "reg" format and sets the fields in this object accordingly.
		 */
		public void setEntry(int entry) {
			// Bit 26 selects the layout. The shared bits are 31 for default, 30-27 for priority
			// and 25-24 for scale. PWM then uses 23-20 and 19-16 for the intensities, 15-11 and
			// 10-6 for the times, 5 for continue and 4-0 for next. Example: 0x06F308A1 has bit 26
			// set and decodes to scale 2, intensities 15 and 3, times 1 and 2, continue 1 and next
			// 1.
			if((entry & 0x4000000) != 0) { // PWM
				// The arithmetic shift copies the sign bit downward, so the mask is what keeps the
				// default at 0 or 1 for negative entries.
				default_ = (entry >> 31) & 0x1;
				priority_ = (entry >> 27) & 0xF;
				blinkPwm_ = 1; // pwm
				
				pScale_ = (entry >> 24) & 0x3;
				intensity1_ = (entry >> 20) & 0xF;
				intensity2_ = (entry >> 16) & 0xF;
				time1_ = (entry >> 11) & 0x1F;
				time2_ = (entry >> 6) & 0x1F;
				continue_ = (entry >> 5) & 0x1;
				next_ = (entry >> 0) & 0x1F;
			}
			else { // Blink
				// The blink layout uses 22 for polarity, 21-18 for on, 17-14 for off, 13-9 for the
				// first count, 8-4 for pause and 3-0 for the second count; bit 23 is not read.
				// Fields of the other layout keep whatever values they had before.
				default_ = (entry >> 31) & 0x1;
				priority_ = (entry >> 27) & 0xF;
				blinkPwm_ = 0; // blink
				
				bScale_ = (entry >> 24) & 0x3;
				pol_ = (entry >> 22) & 0x1;
				on_ = (entry >> 18) & 0xF;
				off_ = (entry >> 14) & 0xF;
				cnt1_ = (entry >> 9) & 0x1F;
				pause_ = (entry >> 4) & 0x1F;
				cnt2_ = (entry >> 0) & 0xF;
			}
		}
		
		
		/* ######## Getters ################ */
		
		public int getEntry() {
			// Reassembles the entry with the same offsets setEntry reads, so setEntry(getEntry())
			// round-trips. A default of 1 shifts into bit 31 and makes the returned int negative.
			if(blinkPwm_ == 1) {
				return (
						(default_ << 31)
						| (priority_ << 27)
						| (blinkPwm_ << 26)
						| (pScale_ << 24)
						| (intensity1_ << 20)
						| (intensity2_ << 16)
						| (time1_ << 11)
						| (time2_ << 6)
						| (continue_ << 5)
						| (next_ << 0));
			}
			else {
				return (
						(default_ << 31)
						| (priority_ << 27)
						| (blinkPwm_ << 26)
						| (bScale_ << 24)
						| (pol_ << 22)
						| (on_ << 18)
						| (off_ << 14)
						| (cnt1_ << 9)
						| (pause_ << 4)
						| (cnt2_ << 0));
			}
		}
		
		/**
		 * Pads to eight digits. Integer.toHexString gives unsigned hex without leading zeros, so
		 * 0x04000000 yields 4000000. The padded string is then 000000004000000, and its last eight
		 * characters give 0x04000000. Negative entries already produce eight digits.
		 */
		public String toHexString() {
			int n = getEntry();
			String h = "00000000";
			h += Integer.toHexString(n);
			return "0x" + h.substring(h.length() - 8);
		}

		public boolean isBlink() { return blinkPwm_ == 0; }

		public int getDefault() { return default_; }
		public void setDefault(int def) { default_ = def; }
		
		public int getPriority() { return priority_; }
		public void setPriority(int priority) { priority_ = priority; }
		
		public int getBp() { return blinkPwm_; }
		public void setBp(int bp) { blinkPwm_ = bp; }
		
		public int getBScale() { return bScale_; }
		public void setBScale(int scale) { bScale_ = scale; }
		
		public int getPol() { return pol_; }
		public void setPol(int pol) { pol_ = pol; }
		
		public int getOn() { return on_; }
		public void setOn(int on) { on_ = on; }
		
		public int getOff() { return off_; }
		public void setOff(int off) { off_ = off; }
		
		public int getCnt1() { return cnt1_; }
		public void setCnt1(int cnt) { cnt1_ = cnt; }
		
		public int getPause() { return pause_; }
		public void setPause(int pause) { pause_ = pause; }
		
		public int getCnt2() { return cnt2_; }
		public void setCnt2(int cnt) { cnt2_ = cnt; }
		
		public int getPScale() { return pScale_; }
		public void setPScale(int scale) { pScale_ = scale; }
		
		public int getIntensity1() { return intensity1_; }
		public void setIntensity1(int intensity1) { intensity1_ = intensity1; }
		
		public int getIntensity2() { return intensity2_; }
		public void setIntensity2(int intensity2) { intensity2_ = intensity2; }
		
		public int getTime1() { return time1_; }
		public void setTime1(int time1) { time1_ = time1; }
		
		public int getTime2() { return time2_; }
		public void setTime2(int time2) { time2_ = time2; }
		
		public int getContinue() { return continue_; }
		public void setContinue(int cont) { continue_ = cont; }
		
		public int getNext() { return next_; }
		public void setNext(int next) { next_ = next; }
		
	}
	
	
	/** View JPanel */
	private class LedBehaviorView extends FrsRecordDisplayPanel {

		/**
		 * A titled box around a spinner whose model allows whole numbers from 0 to limit. The
		 * limits of 15 and 31 used below match the 4-bit and 5-bit fields they edit.
		 */
		private class LedBehaviorSpinner extends JPanel {
			
			static final long serialVersionUID = 6301293L;
			
			private SpinnerNumberModel model_;
			private JSpinner spinner_;
			
			private LedBehaviorSpinner(int limit, String title) {
				super();
				model_ = new SpinnerNumberModel(0, 0, limit, 1);
				spinner_ = new JSpinner(model_);
				
				this.setBorder(BorderFactory.createTitledBorder(title));
				this.add(spinner_);
			}
			
			private SpinnerNumberModel getModel() { return model_; }
			private void setLedSpinnerEnabled(boolean enabled) {
				spinner_.setEnabled(enabled);
			}
		}
		
		
		
		/* ################################################################
		 * Inner Classes
		 * 
		 * For LedBehaviorView class
		 */
		
		/**
		 * Listens to the scroll bar.
		 * Allows to turn off the listening in case we're
		 * updating the scrollbar model programmatically.
		 */
		private class ScrollListener implements ChangeListener {
			
			/**
			 * Set only around the programmatic scroll-bar updates in refresh. Without it, a value
			 * change made by refresh would reach this listener and call refresh again.
			 */
			private boolean ignoreChanges_ = false;
			
			@Override
			public void stateChanged(ChangeEvent evt) {
				if(ignoreChanges_) { return; } // if we're ignoring changes, don't do anything.
				
				final BoundedRangeModel m = (BoundedRangeModel) evt.getSource();
				// The scroll value is the list index, because refresh sets the maximum to size-1
				// and the extent stays 0.
				position_ = m.getValue();
				refresh();
			}
			
			public void setIgnoreChanges(boolean ignore) { ignoreChanges_ = ignore; }
		}
		
		
		
		private class BlinkScaleListener implements ItemListener {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				// Combo boxes also fire a DESELECTED event for the previous item, so filtering on
				// SELECTED writes the field once per choice.
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					// Every field listener follows the same path: write the widget value into the
					// entry at the shared position_, then pack to re-encode the whole list. It
					// needs an entry at position_, which holds because refresh disables all detail
					// widgets when the list is empty.
					model_.get(position_).setBScale(blinkScale_.getIndex());
					pack();
				}
			}
			
		}
		
		private class PolarityListener implements ItemListener {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					model_.get(position_).setPol(blinkPolarity_.getIndex());
					pack();
				}
			}
			
		}

		private class BlinkDefaultListener implements ItemListener {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					model_.get(position_).setDefault(blinkDefault_.getIndex());
					pack();
				}
			}
			
		}

		
		
		private class BlinkPriorityListener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				// A SpinnerNumberModel fires a ChangeEvent whose source is the model itself, so
				// the cast reads the new number directly.
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setPriority(m.getNumber().intValue());
				pack();
			}
			
		}
		
		private class BlinkOnListener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setOn(m.getNumber().intValue());
				pack();
			}
			
		}
		
		private class BlinkOffListener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setOff(m.getNumber().intValue());
				pack();
			}
			
		}
		
		
		
		private class BlinkCnt1Listener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setCnt1(m.getNumber().intValue());
				pack();
			}
			
		}
		
		private class BlinkCnt2Listener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setCnt2(m.getNumber().intValue());
				pack();
			}
			
		}
		
		private class BlinkPauseListener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setPause(m.getNumber().intValue());
				pack();
			}
			
		}
		
		
		
		private class PwmDefaultListener implements ItemListener {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					model_.get(position_).setDefault(pwmDefault_.getIndex());
					pack();
				}
			}
			
		}

		
		private class PwmScaleListener implements ItemListener {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					model_.get(position_).setPScale(pwmScale_.getIndex());
					pack();
				}
			}
			
		}
		
		private class PwmContinueListener implements ItemListener {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					model_.get(position_).setContinue(pwmContinue_.getIndex());
					pack();
				}
			}
			
		}

		
		
		/**
		 * Default and priority have one widget in each panel but write the same entry fields,
		 * because both layouts keep them at the same bits.
		 */
		private class PwmPriorityListener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setPriority(m.getNumber().intValue());
				pack();
			}
			
		}
		
		private class PwmIntensity1Listener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setIntensity1(m.getNumber().intValue());
				pack();
			}
			
		}
		
		private class PwmIntensity2Listener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setIntensity2(m.getNumber().intValue());
				pack();
			}
			
		}
		
		
		
		private class PwmTime1Listener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setTime1(m.getNumber().intValue());
				pack();
			}
			
		}
		
		private class PwmTime2Listener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setTime2(m.getNumber().intValue());
				pack();
			}
			
		}
		
		private class PwmNextListener implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent evt) {
				SpinnerNumberModel m = (SpinnerNumberModel)evt.getSource();
				model_.get(position_).setNext(m.getNumber().intValue());
				pack();
			}
			
		}
		
		
		
		
		/* ################################################################
		 * Fields
		 */
		
		static final long serialVersionUID = 3601239L;
		
		
		private FrsLedBehaviorRecord mc_;
		private JPanel recordSpecificPanel_;
		
		/**
		 * Index into model_ of the entry shown in detail. It is set by the scroll bar, by the add
		 * and delete buttons through setPosition and decrementPosition, and reset to 0 by parse
		 * when a view is linked. Nothing here checks it against the list size, so callers must
		 * keep it within the list.
		 */
		private int position_;
		private ScrollListener scrollListener_;
		
		// The view uses:
		//  - previousRecord as the previous blink/pwm configuration
		//  - detailedRecord will show the detailed blinkPanel or pwmPanel
		//  - nextRecord will show the next blink/pwm configuration.
		// as well as a scroll bar and buttons.
		
		private JLabel previousRecordLabel_;
		/**
		 * The outer panel places the inner column, holding the previous label, detail panel and
		 * next label, beside the scroll bar.
		 */
		private JPanel detailedRecordOuterPanel_;
		private JPanel detailedRecordInnerPanel_;
		private JPanel detailedRecordPanel_;
		private JLabel nextRecordLabel_;
		
		private JPanel buttonPanel_;
		private JScrollBar scrollBar_;
		private JButton buttonAddPwm_;
		private JButton buttonAddBlink_;
		private JButton buttonDelete_;
		
		// The detailed view panels are standard JPanels with titled borders.
		// The title is dynamically changed to indicate which record is
		// being shown in the view.
		
		private JPanel blinkPanel_;
		private JPanel pwmPanel_;
		
		/**
		 * The blink panel's minimum width at construction plus a margin. A strut of this width
		 * keeps the detail column from changing width when the blink and PWM panels are swapped.
		 */
		private int detailMinWidth_;
		
		private TitledCombo blinkDefault_;
		
		// Common fields
		private LedBehaviorSpinner blinkPriority_;
		
		private TitledCombo blinkScale_;
		private TitledCombo blinkPolarity_;


		private LedBehaviorSpinner blinkOn_;
		private LedBehaviorSpinner blinkOff_;
		private LedBehaviorSpinner blinkCnt1_;
		private LedBehaviorSpinner blinkPause_;
		private LedBehaviorSpinner blinkCnt2_;
		
		private TitledCombo pwmDefault_;
		
		// Common fields
		private LedBehaviorSpinner pwmPriority_;
		
		private TitledCombo pwmScale_;
		private LedBehaviorSpinner pwmIntensity1_;
		private LedBehaviorSpinner pwmIntensity2_;
		private LedBehaviorSpinner pwmTime1_;
		private LedBehaviorSpinner pwmTime2_;
		private TitledCombo pwmContinue_;
		private LedBehaviorSpinner pwmNext_;
		
		
		/* ################################################################
		 * Constructors
		 */
		
		public LedBehaviorView(FrsLedBehaviorRecord mc) {
			super(mc);
			mc_ = mc;
			
			// Build up the sub-panels for view components.
			
			// Blinks
			
			blinkPanel_ = new JPanel();
			blinkPanel_.setBorder(BorderFactory.createTitledBorder("Blink"));
			
			blinkDefault_ = new TitledCombo(BEHAV_DEFAULT_OPTS, "Default");
			
			// Common fields
			blinkPriority_ = new LedBehaviorSpinner(15, "Priority");
			
			blinkScale_ = new TitledCombo(BLINK_SCALE_OPTS, "Scale");
			blinkPolarity_ = new TitledCombo(BLINK_ORDER_OPTS, "Order");		


			blinkOn_ = new LedBehaviorSpinner(15, "On");
			blinkOff_ = new LedBehaviorSpinner(15, "Off");
			blinkCnt1_ = new LedBehaviorSpinner(31, "Count1");
			blinkPause_ = new LedBehaviorSpinner(31, "Pause");
			blinkCnt2_ = new LedBehaviorSpinner(15, "Count2");

			blinkPanel_.add(blinkDefault_);
			blinkPanel_.add(blinkPriority_);
			blinkPanel_.add(blinkScale_);
			blinkPanel_.add(blinkPolarity_);
			blinkPanel_.add(blinkOn_);
			blinkPanel_.add(blinkOff_);
			blinkPanel_.add(blinkCnt1_);
			blinkPanel_.add(blinkPause_);
			blinkPanel_.add(blinkCnt2_);
			
			// Hack to get the minimum width of the component and set that as
			// the minimum width of the combined blinkPanel+pwmPanel which are
			// stacked in the center of the board
			detailedRecordPanel_ = new JPanel();
			detailedRecordPanel_.setLayout(new BoxLayout(detailedRecordPanel_, BoxLayout.Y_AXIS));
			// Measured after all blink widgets are added, since the minimum size depends on the
			// children present.
			Dimension sz = blinkPanel_.getMinimumSize();
			detailMinWidth_ = sz.width + 20; // 20-pixel margin
			
			detailedRecordPanel_.add(blinkPanel_);
			detailedRecordPanel_.add(Box.createHorizontalStrut(detailMinWidth_));

			// PWMs
			
			pwmPanel_ = new JPanel();
			pwmPanel_.setBorder(BorderFactory.createTitledBorder("PWM[]"));
			
			pwmDefault_ = new TitledCombo(BEHAV_DEFAULT_OPTS, "Default");
			
			// Common fields
			pwmPriority_ = new LedBehaviorSpinner(15, "Priority");
			
			pwmScale_ = new TitledCombo(PWM_SCALE_OPTS, "Scale");
			pwmIntensity1_ = new LedBehaviorSpinner(15, "I1");
			pwmIntensity2_ = new LedBehaviorSpinner(15, "I2");
			pwmTime1_ = new LedBehaviorSpinner(31, "T1");
			pwmTime2_ = new LedBehaviorSpinner(31, "T2");
			pwmContinue_ = new TitledCombo(PWM_CONTINUE_OPTS, "Continue");
			pwmNext_ = new LedBehaviorSpinner(31, "Next");

			pwmPanel_.add(pwmDefault_);
			pwmPanel_.add(pwmPriority_);
			pwmPanel_.add(pwmScale_);
			pwmPanel_.add(pwmIntensity1_);
			pwmPanel_.add(pwmIntensity2_);
			pwmPanel_.add(pwmTime1_);
			pwmPanel_.add(pwmTime2_);
			pwmPanel_.add(pwmContinue_);
			pwmPanel_.add(pwmNext_);
			
			previousRecordLabel_ = new JLabel("previous");
			nextRecordLabel_ = new JLabel("next");
			
			detailedRecordInnerPanel_ = new JPanel();
			detailedRecordInnerPanel_.setLayout(new BoxLayout(detailedRecordInnerPanel_, BoxLayout.Y_AXIS));
			detailedRecordInnerPanel_.add(previousRecordLabel_);
			detailedRecordInnerPanel_.add(detailedRecordPanel_);
			detailedRecordInnerPanel_.add(nextRecordLabel_);
			
			// Starts with value 0, extent 0 and a range of 0 to 1; refresh raises the maximum once
			// there are at least two entries.
			scrollBar_ = new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0, 1);
			scrollBar_.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			
			detailedRecordOuterPanel_ = new JPanel();
			detailedRecordOuterPanel_.add(detailedRecordInnerPanel_);
			detailedRecordOuterPanel_.add(scrollBar_);
			
			buttonPanel_ = new JPanel();
			buttonAddPwm_ = new JButton(BUTTON_ADD_PWM);
			buttonAddBlink_ = new JButton(BUTTON_ADD_BLINK);
			buttonDelete_ = new JButton(BUTTON_DELETE);
			buttonPanel_.add(buttonAddPwm_);
			buttonPanel_.add(buttonAddBlink_);
			buttonPanel_.add(buttonDelete_);
			
			// One listener serves all three buttons and tells them apart by action command. The
			// outer record creates it, so it can reach model_ and recView_.
			ButtonActionListener bal = getBal();
			buttonAddBlink_.addActionListener(bal);
			buttonAddPwm_.addActionListener(bal);
			buttonDelete_.addActionListener(bal);
			
			// The record-specific panel comes from the base display panel; this view fills it with
			// the detail area above the button row.
			recordSpecificPanel_ = getRecordSpecificPanel();
			recordSpecificPanel_.setLayout(new BoxLayout(recordSpecificPanel_, BoxLayout.Y_AXIS));
			recordSpecificPanel_.add(detailedRecordOuterPanel_);
			recordSpecificPanel_.add(buttonPanel_);
			
			
			// Initialize the listeners

			scrollListener_ = new ScrollListener();
			// Listening on the scroll bar's model rather than on the bar gives a ChangeEvent whose
			// source is the BoundedRangeModel that ScrollListener casts to.
			scrollBar_.getModel().addChangeListener(scrollListener_);
			
			// Listeners are attached only after every widget exists, and each one writes into
			// model_ at position_.
			blinkDefault_.getCombo().addItemListener(new BlinkDefaultListener());
			blinkScale_.getCombo().addItemListener(new BlinkScaleListener());
			blinkPolarity_.getCombo().addItemListener(new PolarityListener());
			blinkPriority_.getModel().addChangeListener(new BlinkPriorityListener());
			blinkOn_.getModel().addChangeListener(new BlinkOnListener());
			blinkOff_.getModel().addChangeListener(new BlinkOffListener());
			blinkPause_.getModel().addChangeListener(new BlinkPauseListener());
			blinkCnt1_.getModel().addChangeListener(new BlinkCnt1Listener());
			blinkCnt2_.getModel().addChangeListener(new BlinkCnt2Listener());
			
			pwmDefault_.getCombo().addItemListener(new PwmDefaultListener());
			pwmPriority_.getModel().addChangeListener(new PwmPriorityListener());
			pwmScale_.getCombo().addItemListener(new PwmScaleListener());
			pwmIntensity1_.getModel().addChangeListener(new PwmIntensity1Listener());
			pwmIntensity2_.getModel().addChangeListener(new PwmIntensity2Listener());
			pwmTime1_.getModel().addChangeListener(new PwmTime1Listener());
			pwmTime2_.getModel().addChangeListener(new PwmTime2Listener());
			pwmContinue_.getCombo().addItemListener(new PwmContinueListener());
			pwmNext_.getModel().addChangeListener(new PwmNextListener());			
			
		}
		
		/* ################################################################
		 * Class methods public
		 */
		
		/**
		 * Tells all the buttons to allow the user to only add entries.
		 * No deleting.
		 */
		public void buttonsAllowAdd() {
			buttonDelete_.setEnabled(false);
			buttonAddBlink_.setEnabled(true);
			buttonAddPwm_.setEnabled(true);
		}
		
		/**
		 * Tells all the buttons to allow the user to only delete entries.
		 * No adding.
		 */
		public void buttonsAllowDelete() {
			buttonDelete_.setEnabled(true);
			buttonAddBlink_.setEnabled(false);
			buttonAddPwm_.setEnabled(false);
		}
		
		/**
		 * Tells all the buttons to allow the user to add or delete entries.
		 */
		public void buttonsAllowBoth() {
			buttonDelete_.setEnabled(true);
			buttonAddBlink_.setEnabled(true);
			buttonAddPwm_.setEnabled(true);
		}
		
		/**
		 * Sets the enable values for all detail items in view panel.
		 */
		public void setDetailEnable(boolean enabled) {
			// Both panels are toggled together whichever is shown, so the hidden panel is already
			// in the same state when refreshDetail swaps it in.
			previousRecordLabel_.setEnabled(enabled);
			nextRecordLabel_.setEnabled(enabled);

			blinkDefault_.setTitledComboEnabled(enabled);
			blinkPriority_.setLedSpinnerEnabled(enabled);
			blinkScale_.setTitledComboEnabled(enabled);
			blinkPolarity_.setTitledComboEnabled(enabled);
			blinkOn_.setLedSpinnerEnabled(enabled);
			blinkOff_.setLedSpinnerEnabled(enabled);
			blinkCnt1_.setLedSpinnerEnabled(enabled);
			blinkPause_.setLedSpinnerEnabled(enabled);
			blinkCnt2_.setLedSpinnerEnabled(enabled);
			

			pwmDefault_.setTitledComboEnabled(enabled);
			pwmPriority_.setLedSpinnerEnabled(enabled);
			pwmScale_.setTitledComboEnabled(enabled);
			pwmIntensity1_.setLedSpinnerEnabled(enabled);
			pwmIntensity2_.setLedSpinnerEnabled(enabled);
			pwmTime1_.setLedSpinnerEnabled(enabled);
			pwmTime2_.setLedSpinnerEnabled(enabled);
			pwmContinue_.setTitledComboEnabled(enabled);
			pwmNext_.setLedSpinnerEnabled(enabled);
		}
		
		/**
		 * Refreshes the view to reflect the model.
		 */
		public void refresh() {
			
			// Update the scroll bar first, then the neighbour labels and the
			// detail panel for the current blink or pwm entry.
			if(model_.size() < 2) {
				// With fewer than two entries the bar is only disabled; its maximum and value keep
				// their last settings.
				scrollBar_.setEnabled(false);
			}
			else {
				scrollListener_.setIgnoreChanges(true); // ignore programmatic changes
				// JScrollBar clamps a new value into its range, so setting the value before the
				// maximum would cut it short. For example, with maximum 1, setValue(4) would end
				// at 1.
				scrollBar_.setMaximum(model_.size()-1); // but must reset max first
				scrollBar_.setValue(position_);
				scrollBar_.setEnabled(true);
				scrollListener_.setIgnoreChanges(false); // back to normal
			}
			
			// Example: with 3 entries at position 1, the labels show entries 0 and 2 in hex. At
			// position 0 the previous label gets an empty index.
			if(position_ > 0) {
				setPrev("Previous["+(position_-1)+"]: " 
							+ model_.get(position_-1).toHexString());
			}
			else {
				setPrev("Previous[]: ");
			}
			
			if(model_.size() == 0) {
				// disable
				setDetailEnable(false);
			}
			else {
				// enable
				setDetailEnable(true);
				// refreshDetail reads model_.get(position_), so it runs only when the list is
				// non-empty.
				refreshDetail();
			}
			
			// For an empty list size-1 is -1, so position 0 falls through to the empty next label.
			if(position_ < model_.size()-1) {
				setNext("Next[" +(position_ + 1)+ "]: "
							+ model_.get(position_ + 1).toHexString());
			}
			else {
				setNext("Next[]: ");
			}
		}
		
		private void refreshDetail() {
			
			LedBehavior b = model_.get(position_);
			
			// The entry's type picks which panel is filled and shown. Setting the widgets below
			// can fire the field listeners, which write the values just read back into the same
			// entry and call pack.
			if(b.isBlink()) {
				blinkPanel_.setBorder(
						BorderFactory.createTitledBorder("Blink["+position_+"]"));

				blinkDefault_.getCombo().setSelectedIndex(b.getDefault());
				blinkScale_.getCombo().setSelectedIndex(b.getBScale());
				blinkPolarity_.getCombo().setSelectedIndex(b.getPol());				
				
				blinkPriority_.getModel().setValue(b.getPriority());
				blinkOn_.getModel().setValue(b.getOn());
				blinkOff_.getModel().setValue(b.getOff());
				blinkCnt1_.getModel().setValue(b.getCnt1());
				blinkPause_.getModel().setValue(b.getPause());
				blinkCnt2_.getModel().setValue(b.getCnt2());
				
				// removeAll also drops the width strut, which is added back after either branch.
				detailedRecordPanel_.removeAll();
				detailedRecordPanel_.add(blinkPanel_);
			}
			else {
				pwmPanel_.setBorder(
						BorderFactory.createTitledBorder("PWM["+position_+"]"));

				pwmDefault_.getCombo().setSelectedIndex(b.getDefault());
				
				pwmPriority_.getModel().setValue(b.getPriority());
				pwmScale_.getCombo().setSelectedIndex(b.getPScale());
				pwmIntensity1_.getModel().setValue(b.getIntensity1());
				pwmIntensity2_.getModel().setValue(b.getIntensity2());
				pwmTime1_.getModel().setValue(b.getTime1());
				pwmTime2_.getModel().setValue(b.getTime2());
				pwmContinue_.getCombo().setSelectedIndex(b.getContinue());
				pwmNext_.getModel().setValue(b.getNext());
				
				detailedRecordPanel_.removeAll();
				detailedRecordPanel_.add(pwmPanel_);
			}
			detailedRecordPanel_.add(Box.createHorizontalStrut(detailMinWidth_));
			// validate and repaint are needed because the panel's children changed while it may
			// already be on screen.
			detailedRecordPanel_.validate();
			detailedRecordPanel_.repaint();
		}
		
		
		/* ######## Helpers ######## */
		
		private void setPrev(String s) { previousRecordLabel_.setText(s); }
		private void setNext(String s) { nextRecordLabel_.setText(s); }
		
		/* ######## Getters/setters/modifiers ######## */
		
		public int getPosition() { return position_; }
		public void setPosition(int position) { position_ = position; }
		/**
		 * Clamps at 0, so deleting the first entry leaves position 0 on the entry that followed
		 * it. It does not check the upper end.
		 */
		public void decrementPosition() {
			position_--;
			if(position_ < 0) { position_ = 0; }
		}
		
	}
	
	
	
	/* ################################################################
	 * Constructors
	 */
	
	public FrsLedBehaviorRecord() {
		// Passes this record's type to the base record.
		super(FrsRecordType.BEHAVIOR_LED);
	}
	
	
	
	/* ################################################################
	 * Inner Classes
	 */
	
	private class ButtonActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			// Add and delete both re-encode with pack before moving the position; refreshView then
			// redraws the view and resets the button states.
			String cmd = evt.getActionCommand();
			if(cmd.equals(BUTTON_ADD_PWM)) {
				// Add a new pwm
				model_.add(new LedBehavior(LedBehavior.NEW_PWM_DEFAULT));
				pack();
				// The new entry is appended, so the view jumps to the last index. For example,
				// with 4 entries the new one is index 4.
				recView_.setPosition(model_.size()-1);
				refreshView();
			}
			else if(cmd.equals(BUTTON_ADD_BLINK)) {
				// Add a new blink
				model_.add(new LedBehavior(LedBehavior.NEW_BLINK_DEFAULT));
				pack();
				recView_.setPosition(model_.size()-1);
				refreshView();
			}
			else if(cmd.equals(BUTTON_DELETE)) {
				// Delete is disabled when the list is empty, because refreshView then calls
				// buttonsAllowAdd. Example: 3 entries at position 2 leave 2 entries at position 1.
				model_.remove(recView_.getPosition());
				pack();
				recView_.decrementPosition();
				refreshView();
			}
		}
	}
	
	private ButtonActionListener getBal() { return new ButtonActionListener(); }
	
	
	
	/* ################################################################
	 * Class methods
	 */
	
	@Override
	public FrsRecordDisplayPanel createView() {
		// The view is created before the list, and refreshView needs both, so model_ is assigned
		// before refreshView runs. The list starts empty here.
		recView_ = new LedBehaviorView(this);
		model_ = new ArrayList<LedBehavior>();
		this.refreshView();
		// Linking happens only after the first refresh.
		this.setViewLinked(true);
		return recView_;
	}

	@Override
	protected void parse() {
		// Each int of the record data is one packed entry, in record order.
		int[] data = this.getDataInt();
		// Each parse replaces the list outright. The view keeps its own position_, which is reset
		// below only when linked.
		model_ = new ArrayList<LedBehavior>(data.length);
		
		for(int entry: data) {
			model_.add(new LedBehavior(entry));
		}
		// Example: 40 stored entries lose indexes 32 to 39, removed one at a time at index 32.
		// pack then writes the shortened list back into the record data.
		if(model_.size() > 32) {
			while(model_.size() > 32) { model_.remove(32); } // keep at most 32 entries
			pack();
		}
		
		// Reset the view's position to the first entry when a view is linked.
		if(this.isViewLinked()) {
			recView_.setPosition(0);
		}
	}

	@Override
	protected void refreshView() {
		recView_.refresh();
		// The cap of 32 matches parse. At 32 only deletion is offered, so the buttons cannot grow
		// the list past it.
		if(model_.size() == 0) {
			recView_.buttonsAllowAdd();
		}
		else if(model_.size() == 32) {
			recView_.buttonsAllowDelete();
		}
		else {
			recView_.buttonsAllowBoth();
		}
	}

	@Override
	protected void pack() {
		// The list is rebuilt in order into the raw int array, so list index and record index stay
		// the same. The view is unlinked while the data is stored, so the re-parse keeps the shown
		// position and does not refresh the view from entry 0.
		int[] d = new int[model_.size()];
		int i = 0;
		for(LedBehavior b: model_) {
			d[i++] = b.getEntry();
		}
		boolean linked = this.isViewLinked();
		// The earlier linked value is restored rather than forced to true, so pack leaves an
		// unlinked record unlinked.
		this.setViewLinked(false);
		this.setData(d);
		this.setViewLinked(linked);
	}
	
}
