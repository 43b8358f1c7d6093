/*
 * Edits a button map record whose int data is a list of up to 16 entries of two ints each. The
 * first int of an entry holds one enable bit per button event in bits 0–15, a mouse-bit enable
 * flag in bit 27, a HID-message enable flag in bit 28 and a 3-bit mouse bit number in bits 29–31;
 * the second int holds the HID message. createView builds a Swing panel that shows one current
 * entry, with its neighbours in hex, and a scroll bar that picks the current entry index kept in
 * the view's curEntry_. The checkbox, spinner and hex-field listeners write each edit straight
 * into that entry through setButtonEvtEnable, setMouseBit and setHidMsg, while Add and Delete grow
 * or shrink the array two ints at a time. Every editing method goes through recView_, so
 * createView must run before any of them.
 */
package com.cydezo.dodonpa.frs;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class FrsButtonMapRecord extends FrsConfigurableRecord implements DocumentListener {
	/**
	 * Set only by createView; until then every method that reads the current entry or updates the
	 * buttons would dereference null.
	 */
	private FrsButtonMapRecordView recView_;
	
	private static final boolean SHOW_COLORS = false;

	private static final int MIN_ENTRIES = 0;
	private static final int MAX_ENTRIES = 16;
	/**
	 * Ints per entry: entry n starts at data index n*2, its event word at n*2 and its HID message
	 * at n*2+1.
	 */
	private static final int ENTRY_SIZE = 2;
	
	/**
	 * A mouse bit number 0–7 is shifted into bits 29–31 of the event word, e.g. 5 << 29 =
	 * 0xA0000000, sitting above the two enable flags and the 16 event bits.
	 */
	private static final int MOUSE_BIT_SHIFT = 29;
	private static final int MOUSE_BIT_MASK = 0x07;
	private static final int MOUSE_BIT_ENABLE = 0x8000000;
	private static final int HID_MSG_ENABLE = 0x10000000;
			
	public FrsButtonMapRecord() {
		super(FrsRecordType.MAP_BUTTON);
	}

	/**
	 * The view is built and filled before being marked linked, so refreshView already finds
	 * recView_ set.
	 */
	public FrsRecordDisplayPanel createView() {
		recView_ = new FrsButtonMapRecordView(this);
		
		// populate view with this record's data
		refreshView();
		
		// indicate that this record is now linked to its GUI view
		setViewLinked(true);
		
		return recView_;
	}
	
	protected void pack() {
	}
	
	protected void parse() {
	}

	/**
	 * Shows entry 0 and enables the buttons by entry count: none allows only Add, MAX_ENTRIES
	 * allows only Delete, any count in between allows both.
	 */
	protected void refreshView() {
		// set current entry
		recView_.setViewEntry(0);
		
		int entries = getLength()/2;
		if (entries == 0)
			// only allow Add button
			recView_.buttonsAllowAdd();
		else if (entries == MAX_ENTRIES) {
			// only allow Delete button
			recView_.buttonsAllowDelete();
		} else
			recView_.buttonsAllowBoth();			
	}
	
	/**
	 * Sets or clears one event bit in the current entry's event word, e.g. evt 2 enabled turns
	 * 0x00000001 into 0x00000005, leaving the flag and mouse bits untouched.
	 */
	private void setButtonEvtEnable(int evt, boolean enable) {
		int idx = ENTRY_SIZE*recView_.getCurEntry();

		int d = getInt(idx);
		if (enable) {
			d |= 1 << evt;
		} else {
			d &= ~(1 << evt);
		}
		setInt(idx, d);
	}
	
	/**
	 * The old 3-bit number is cleared first so a new one never ORs into stale bits; -1 also clears
	 * the enable flag, e.g. bit 5 on a zero word gives 0x08000000 | 0xA0000000 = 0xA8000000.
	 */
	private void setMouseBit(int bit) {
		int idx = ENTRY_SIZE*recView_.getCurEntry();

		int d = getInt(idx);
		// clear bit number
		d &= ~(MOUSE_BIT_MASK << MOUSE_BIT_SHIFT); 
		if (bit == -1) {
			// clear enable bit
			d &= ~MOUSE_BIT_ENABLE;
		} else {
			d |= MOUSE_BIT_ENABLE;
			d |= (bit << MOUSE_BIT_SHIFT);
		}
		setInt(idx, d);
	}
	
	/*
	 * DocumentListener interface
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
        setHidMsg(e);
	}
	
	@Override
    public void insertUpdate(DocumentEvent e) {
    	setHidMsg(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
    	setHidMsg(e);
    }

    /**
     * Called for every text change, so the record always reflects the field's current text; an
     * empty or unparsable text clears the HID flag and zeroes the message int.
     */
    private void setHidMsg(DocumentEvent docEvt) {
        Document doc = docEvt.getDocument();
        String msgStr;
		try {
			msgStr = doc.getText(0, doc.getLength());
		} catch (BadLocationException e1) {
			// shouldn't happen plus we can recover anyway
			msgStr = "";
		}
    	int msg;
    	if (msgStr.equals(""))
    		msg = -1;
    	else
			try {
				// Parsing as a long lets eight hex digits above 0x7FFFFFFF be read, and the cast
				// keeps their bit pattern, e.g. "80000000" becomes Integer.MIN_VALUE.
				msg = (int)Long.parseLong(msgStr, 16);
			} catch (NumberFormatException e) {
				msg = -1;
			}
		int idx = ENTRY_SIZE*recView_.getCurEntry();
		int evts = getInt(idx);
    	if (msg == -1) {
    		evts &= ~HID_MSG_ENABLE;
    		setInt(idx+1, 0);
    	} else {
    		evts |= HID_MSG_ENABLE;
    		setInt(idx+1, msg);
    	}
		setInt(idx, evts);
    }
	
	/**
	 * Appends one zeroed entry and shows it, e.g. 6 ints (3 entries) become 8 ints, numEntries =
	 * (6+2)/2 = 4 and the view moves to entry 3.
	 */
	private void addEntry() {
		int[] data = getDataInt();
		int len = data.length;
		int[] newData = new int[len+2];
		int numEntries = (len+ENTRY_SIZE)/ENTRY_SIZE;
		System.arraycopy(data, 0, newData, 0, len);
		// The loop body is only the zero assignment; setData runs once, after the loop.
		for (int j = 0; j < ENTRY_SIZE; j++) 
			newData[len+j] = 0;		setData(newData);
		if (numEntries >= MAX_ENTRIES) {
			// only allow Delete button
			recView_.buttonsAllowDelete();
		} else
			recView_.buttonsAllowBoth();			

		recView_.setViewEntry(numEntries-1);
	}
	
	/**
	 * Removes one entry; when it is the only one the data is set to null and only Add stays
	 * enabled. Otherwise a delete always leaves fewer than MAX_ENTRIES, so both buttons are
	 * enabled.
	 */
	private void deleteEntry(int entry) {
		int[] data = getDataInt();
		int len = data.length;
		if (len == ENTRY_SIZE) {
			setData(null);
			recView_.buttonsAllowAdd();
		} else {
			int[] newData = new int[len-ENTRY_SIZE];
			int rmvPoint = entry*ENTRY_SIZE;
			// Indices before the removed entry copy across and later ones shift down by two, e.g.
			// len 6 and entry 1 give rmvPoint 2, newData[0..1] = data[0..1] and newData[2..3] =
			// data[4..5].
			for (int i = 0; i < newData.length; i++) {
				if (i < rmvPoint)
					newData[i] = data[i];
				else 
					newData[i] = data[i+ENTRY_SIZE];
			}
			recView_.buttonsAllowBoth();
			setData(newData);
		}
		// The view moves to the entry before the deleted one, or stays at 0 when the first was
		// deleted.
		if (entry == 0) 
			recView_.setViewEntry(0);				
		else
			recView_.setViewEntry(entry-1);
	}
	
	/**
	 * Pads to exactly eight hex digits by prefixing zeros and keeping the last eight, e.g. 0x1F
	 * gives "000000001f" and then "0000001f"; negative values already have eight digits.
	 */
	private String toHexString(int n) {
		String h = "00000000";
		h += Integer.toHexString(n);
		return h.substring(h.length()-8);
	}
	
	/**
	 * Each constant gives the event word bit it controls, whether it is shown under press or
	 * release events, and its label; bit -1 marks a constant that gets no control.
	 */
	private enum ButtonMapEvent {
		BUTTON_ACT_PRESS(0, true, "Button activity"),
		BUTTON_ACT_RELEASE(1, false, "Button activity"),
		BUTTON_PARK_PRESS(2, true, "Park event"),
		BUTTON_PARK_RELEASE(3, false, "Park event"),
		BUTTON_PAIR_ACT0_PRESS(4, true, "Pair activity 0"),
		BUTTON_PAIR_ACT0_RELEASE(5, false, "Pair activity 0"),
		BUTTON_PAIR_ACT1_PRESS(6, true, "Pair activity 1"),
		BUTTON_PAIR_ACT1_RELEASE(7, false, "Pair activity 1"),
		BUTTON_RESERVED8(-1, false, "Reserved"),
		BUTTON_RESERVED9(-1, false, "Reserved"),
		BUTTON_PWR_TOGGLE_PRESS(10, true, "Power toggle"),
		BUTTON_PWR_TOGGLE_RELEASE(11, false, "Power toggle"),
		BUTTON_FM_PRESS(12, true, "Full motion"),
		BUTTON_SPECIAL(13, true, "Special button"),
		BUTTON_LOW_BAT_CHECK(14, true, "Low battery check"),
		BUTTON_F5_ESC(15, true, "F5/Esc dual personality");
		
        ButtonMapEvent(int b, boolean p, String d) {
        	bit_ = b;
        	press_ = p;
        	description_ = d;
        }
        
        private int getBit() {
        	return bit_;
        }
        
        private boolean isPress() {
        	return press_;
        }
        
        private String getDescription() {
        	return description_;
        }
        
        private int bit_;
        private boolean press_;
        private String description_;
    }
	
	/**
	 * One checkbox bound to one event bit of the current entry; toggling it writes that bit back
	 * through setButtonEvtEnable.
	 */
	private class EventControl extends JPanel implements ItemListener {
		private EventControl(String description, int item, FrsButtonMapRecord mc) {
			item_ = item;
			itemMask_ = (1 << item);
			mc_ = mc;
			
			// checkbox
			ckBox_ = new JCheckBox();

			// description label
			description_ = new JLabel(description);

			// layout
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			ctrlPanel_ = new JPanel();
			ctrlPanel_.setLayout(new BoxLayout(ctrlPanel_,
				BoxLayout.LINE_AXIS));
			ctrlPanel_.add(ckBox_);
			ctrlPanel_.add(description_);
			// Capping the inner panel at its minimum size and adding glue keeps the checkbox and
			// label packed at the left when the row is stretched.
			ctrlPanel_.setMaximumSize(ctrlPanel_.getMinimumSize());
			add(ctrlPanel_);
			add(Box.createGlue());
			Dimension d = this.getMinimumSize();
			// A very large maximum width with the minimum height lets the row stretch only
			// horizontally in its vertical BoxLayout.
			d.width = 0x7fff;
			this.setMaximumSize(d);
			
			ckBox_.addItemListener(this);
		}

		/*
		 * ItemListener interface
		 */
		public void itemStateChanged(ItemEvent evt) {
			int state = evt.getStateChange();
			if (state == ItemEvent.SELECTED) {
				mc_.setButtonEvtEnable(item_, true);
			} else {
				mc_.setButtonEvtEnable(item_, false);
			}
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			ckBox_.setEnabled(enabled);
		}
		
		/**
		 * Shows only this control's bit of the given event word, e.g. item 3 tests mask 0x8.
		 */
		public void setValue(int evts) {
			if ((evts & itemMask_) == 0)
				ckBox_.setSelected(false);
			else
				ckBox_.setSelected(true);
		}
		
		/**
		 * Listeners are detached so the deselect does not write into the record, and then
		 * reattached.
		 */
		public void clear() 
		{
			// clear by removing listener before resetting
			ItemListener[] ila = ckBox_.getItemListeners();
			for (int idx = 0; idx < ila.length; idx++) {
				if (ila[idx] instanceof FrsButtonMapRecord.EventControl) {
					ckBox_.removeItemListener(ila[idx]);
				}
			}
			ckBox_.setSelected(false);
			for (int idx = 0; idx < ila.length; idx++) {
				if (ila[idx] instanceof FrsButtonMapRecord.EventControl) {
					ckBox_.addItemListener(ila[idx]);
				}
			}
		}
		
		
		private static final long serialVersionUID = 1782079L;
		private JCheckBox ckBox_;
		private JLabel description_;
		private JPanel ctrlPanel_;
		private final FrsButtonMapRecord mc_;
		private final int item_;
		private final int itemMask_;
	}
	
	private class FrsButtonMapRecordView extends FrsRecordDisplayPanel {
		private static final long serialVersionUID = 2691160L;

		private static final String BUTTON_ADD = "Add";
		private static final String BUTTON_DELETE = "Delete";

		private FrsButtonMapRecord mc_;

		private JPanel recordSpecificPanel_;
		private int curEntry_;
		private JPanel previousEntryPanel_;
		private JPanel currentEntryOuterPanel_;
		private JPanel nextEntryPanel_;
		private JPanel buttonPanel_;
		private JLabel previousEntryLabel_;
		private JPanel currentEntryInnerPanel_;
		private JScrollBar scrollBar_;
		private JPanel leftPanel_;
		private JPanel pressPanel_;
		private JPanel releasePanel_;
		private JPanel mousePanel_;
		private JPanel hidMsgPanel_;
		private EventControl[] buttonMapEvtCtrls_;
		private SpinnerNumberModel mbModel_;
		private JSpinner mbSpinner_;
		private JLabel hidLabel_;
		private JTextField hidMsg_;
		private JLabel nextEntryLabel_;
		private JButton buttonAdd_;
		private JButton buttonDelete_;

		/**
		 * Delete acts on the entry the view is showing, curEntry_.
		 */
		private class ButtonActionListener implements ActionListener {
			
			private ButtonActionListener(
					FrsButtonMapRecord mc) {
				mc_ = mc;
			}
			
			public void actionPerformed(ActionEvent evt) {
				String cmd = evt.getActionCommand();
				
				if (cmd.equals(BUTTON_ADD)) {
					mc_.addEntry();
				} else if (cmd.equals(BUTTON_DELETE)) {
					mc_.deleteEntry(curEntry_);
				}
			}
			
			private final FrsButtonMapRecord mc_;
		}

		/**
		 * Fired by the scroll bar model, including when setViewEntry sets its value, so the detail
		 * follows the bar's position.
		 */
		private class ScrollListener implements ChangeListener {
			public void stateChanged(ChangeEvent evt) {
			    BoundedRangeModel m = (BoundedRangeModel) evt.getSource();
				curEntry_ = m.getValue();
				refreshDetail();
			}
		}
		
		/**
		 * The spinner value is -1 for no mouse bit or 0–7, matching setMouseBit's contract.
		 */
		private class MouseBitListener implements ChangeListener {
			private MouseBitListener(FrsButtonMapRecord mc) {
				mc_ = mc;
			}

			/*
			 * ChangeListener interface
			 */
			public void stateChanged(ChangeEvent evt) {
				int bit = (Integer)((JSpinner)evt.getSource()).getValue();
				mc_.setMouseBit(bit);
			}
			
			private final FrsButtonMapRecord mc_;
		}

		/**
		 * Accepts only hex digits and at most eight characters, so setHidMsg always sees text it
		 * can parse or an empty string.
		 */
		private class HexDocument extends PlainDocument {
	        static final long serialVersionUID = 3602139L;

	        private static final String HEX_SET = "0123456789abcdefABCDEF";
	         
	        public HexDocument() {
	        }
	         
	        @Override
	        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException 
	        {
	            if (str == null) 
	                return;
	            
	            // throw out any invalid characters
	            for (int idx = 0; idx < str.length(); idx++) {
	            	Character c = str.charAt(idx);
	            	// One invalid character rejects the whole insert, including a pasted string.
	            	if (!HEX_SET.contains(c.toString())) 
	            		return;
	            }
	             
	            int lenCur = this.getLength();
	            int lenNew = str.length();
	             
	            String s;
	            // An over-long insert is cut to fit, e.g. with 6 characters present, inserting
	            // "ABCD" gives endIndex 2 and only "AB" is added.
	            if (lenNew + lenCur > 8) {
	            	int endIndex = 8 - lenCur;
	            	
	            	if (endIndex == 0) {
	            		// full - don't allow any more
	            		return;
	            	}
	            	s = str.substring(0, endIndex);
	            } else 
	            	s = str;
	             
	            super.insertString(offs, s, a);
	        }
	    }

		private FrsButtonMapRecordView(FrsButtonMapRecord mc) {
			super(mc);
			mc_ = mc;

			// previous entry
			previousEntryLabel_ = new JLabel(" ");
			previousEntryPanel_ = new JPanel();
			previousEntryPanel_.setLayout(new FlowLayout());
			Dimension d = previousEntryLabel_.getMinimumSize();
			// Doubling the one-line label height reserves room for the two-line entry text, so the
			// panel keeps its height when the label is blank.
			d.height += d.height;
			previousEntryPanel_.setBorder(BorderFactory
					.createTitledBorder("Previous Entry[]"));
			previousEntryPanel_.add(previousEntryLabel_);
			previousEntryPanel_.add(Box.createVerticalStrut(d.height));

			// mouse bit
			mbModel_ = new SpinnerNumberModel(-1, -1, 7, 1);
			mbSpinner_ = new JSpinner(mbModel_);
			mousePanel_ = new JPanel();
			mousePanel_.setBorder(BorderFactory
					.createTitledBorder("Mouse Bit"));
			mousePanel_.add(mbSpinner_);
			d = mousePanel_.getMinimumSize();
			d.width = 0x7fff;
			mousePanel_.setMaximumSize(d);
			
			// message bytes
			hidLabel_ = new JLabel("0 x");
			// The field's preferred size comes from a sample label of nine characters plus 4
			// pixels in each dimension, leaving room for the eight digits HexDocument allows.
			d = (new JLabel("AAAAAAAAF")).getMinimumSize();
			d.height += 4;
			d.width += 4;
			Document hidMsgDoc = new HexDocument();
			hidMsg_ = new JTextField();
			hidMsg_.setDocument(hidMsgDoc);
			hidMsg_.setPreferredSize(d);
			hidMsgPanel_ = new JPanel();
			hidMsgPanel_.setLayout(new FlowLayout());
			hidMsgPanel_.setBorder(BorderFactory
					.createTitledBorder("HID Message"));
			hidMsgPanel_.add(hidLabel_);
			hidMsgPanel_.add(hidMsg_);
			d = hidMsgPanel_.getMinimumSize();
			d.width = 0x7fff;
			hidMsgPanel_.setMaximumSize(d);
			
			// left portion of current entry
			leftPanel_ = new JPanel();
			leftPanel_.setLayout(new BoxLayout(leftPanel_, BoxLayout.PAGE_AXIS));
			leftPanel_.add(mousePanel_);
			leftPanel_.add(hidMsgPanel_);
			leftPanel_.add(Box.createGlue());
			
			// press panel
			pressPanel_ = new JPanel();
			pressPanel_.setLayout(new BoxLayout(pressPanel_, BoxLayout.PAGE_AXIS));
			pressPanel_.setBorder(BorderFactory
					.createTitledBorder("Press Events"));
			
			// release panel
			releasePanel_ = new JPanel();
			releasePanel_.setLayout(new BoxLayout(releasePanel_, BoxLayout.PAGE_AXIS));
			releasePanel_.setBorder(BorderFactory
					.createTitledBorder("Release Events"));

			// Indexed by event bit rather than enum order; the two reserved constants leave slots
			// 8 and 9 null, which is why later loops skip null entries.
			buttonMapEvtCtrls_ = new EventControl[ButtonMapEvent.values().length];
			
			for (ButtonMapEvent bme : ButtonMapEvent.values()) {
				if (bme.getBit() != -1) {
					buttonMapEvtCtrls_[bme.getBit()] = new EventControl(bme
							.getDescription(), bme.getBit(), mc_);
					if (bme.isPress())
						pressPanel_.add(buttonMapEvtCtrls_[bme.getBit()]);
					else
						releasePanel_
								.add(buttonMapEvtCtrls_[bme.getBit()]);
				}
			}
			
			pressPanel_.add(Box.createGlue());
			releasePanel_.add(Box.createGlue());

			// current entry portion
			currentEntryInnerPanel_ = new JPanel();
			currentEntryInnerPanel_.setLayout(new BoxLayout(currentEntryInnerPanel_, BoxLayout.LINE_AXIS));
			currentEntryInnerPanel_.setBorder(BorderFactory
					.createTitledBorder("Current Entry[]"));
			currentEntryInnerPanel_.add(leftPanel_);
			currentEntryInnerPanel_.add(pressPanel_);
			currentEntryInnerPanel_.add(releasePanel_);

			// scroll bar
			currentEntryOuterPanel_ = new JPanel();
			// Extent 0 lets the value reach the maximum, so after setMaximum(entries-1) the bar
			// selects indices 0..entries-1.
			scrollBar_ = new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0, 1);
			currentEntryOuterPanel_.add(currentEntryInnerPanel_);
			currentEntryOuterPanel_.add(scrollBar_);

			// next entry
			nextEntryLabel_ = new JLabel(" ");
			nextEntryPanel_ = new JPanel();
			nextEntryPanel_.setLayout(new FlowLayout());
			d = nextEntryLabel_.getMinimumSize();
			d.height += d.height;
			nextEntryPanel_.setBorder(BorderFactory
					.createTitledBorder("Next Entry[]"));
			nextEntryPanel_.add(nextEntryLabel_);
			nextEntryPanel_.add(Box.createVerticalStrut(d.height));

			// buttons
			buttonAdd_ = new JButton(BUTTON_ADD);
			buttonDelete_ = new JButton(BUTTON_DELETE);
			buttonPanel_ = new JPanel();
			buttonPanel_.add(buttonAdd_);
			buttonPanel_.add(buttonDelete_);

			// add each to the Record Specific Panel
			recordSpecificPanel_ = getRecordSpecificPanel();
			recordSpecificPanel_.setLayout(new BoxLayout(recordSpecificPanel_, BoxLayout.PAGE_AXIS));
			recordSpecificPanel_.add(previousEntryPanel_);
			recordSpecificPanel_.add(currentEntryOuterPanel_);
			recordSpecificPanel_.add(nextEntryPanel_);
			recordSpecificPanel_.add(buttonPanel_);

			// add listeners
			ButtonActionListener bal = new ButtonActionListener(mc_);
			buttonDelete_.addActionListener(bal);
			buttonAdd_.addActionListener(bal);
			scrollBar_.getModel().addChangeListener(new ScrollListener());
			mbSpinner_.addChangeListener(new MouseBitListener(mc_));
			// The record itself listens to the hex field, routing every edit to setHidMsg.
			hidMsgDoc.addDocumentListener(mc_);
		}

		/*
		 * Private non-listeners
		 */
		private void setViewEntry(int entry) {
			// The requested index is clamped to the last entry and then to 0, so an empty record
			// gives entry 0.
			int entries = mc_.getDataInt().length/ENTRY_SIZE;
			if (entry > (entries-1)) 
				entry = entries-1;
			if (entry < 0) 
				entry = 0;
			
			// The detail is refreshed directly: with fewer than two entries the scroll bar is
			// disabled, and a value or maximum that is unchanged fires no change to ScrollListener.
			if (entries < 2) {
				scrollBar_.setEnabled(false);
			} else {				
				scrollBar_.setMaximum(entries-1);
				scrollBar_.setValue(entry);
				scrollBar_.setEnabled(true);
			}
			curEntry_ = entry;
			refreshDetail();
		}

		/**
		 * Rebuilds the previous, current and next panels from curEntry_; each neighbour shows its
		 * two ints as two HTML paragraphs of eight hex digits.
		 */
		private void refreshDetail() {
			// previous entry
			if (curEntry_ > 0) {
				StringBuilder p = new StringBuilder(
						"<html>");
				int idx = (curEntry_-1) * ENTRY_SIZE;
				for (int i = 0; i < ENTRY_SIZE; i++) {
					p.append("<p>");
					p.append(toHexString(mc_.getInt(idx+i)));
					p.append("</p>");
				}
				p.append("</html>");
				previousEntryLabel_
						.setText(p.toString());
				String title = new String("Previous Entry[" + (curEntry_-1) + "]");
				previousEntryPanel_.setBorder(BorderFactory.createTitledBorder(title));
			} else {
				previousEntryLabel_.setText("");
				previousEntryPanel_.setBorder(
						BorderFactory.createTitledBorder("Previous Entry[]"));				
			}

			// current entry details
			if (mc_.getLength() == 0) {
				currentEntryInnerPanel_.setBorder(BorderFactory
						.createTitledBorder("Current Entry[]"));
				controlsClear();
				controlsSetEnabled(false);
			} else {
				int idx = curEntry_ * ENTRY_SIZE;
				String title = new String("Current Entry[" + curEntry_ + "]");
				currentEntryInnerPanel_.setBorder(BorderFactory
						.createTitledBorder(title));
				controlsSetEnabled(true);
	
				int evts = mc_.getInt(idx);
				int mb;
				if ((evts & MOUSE_BIT_ENABLE) == 0) {
					mb = -1;
				} else {
					// Masking after the shift discards the sign bits that arithmetic shifting
					// copies down when bit 31 is set, e.g. 0xA8000000 gives 5.
					mb = (evts >> MOUSE_BIT_SHIFT) & MOUSE_BIT_MASK;
				}
				// The spinner, field and checkbox listeners stay attached here, so each setter
				// also runs its write-back path on the current entry.
				mbSpinner_.setValue(mb);
				if ((evts & HID_MSG_ENABLE) == 0) {
					hidMsg_.setText("");
				} else {
					hidMsg_.setText(toHexString(mc_.getInt(idx+1)));
				}
				for (EventControl ec : buttonMapEvtCtrls_) {
					if (ec != null)
						ec.setValue(evts);
				}
			}

			// next entry
			if (curEntry_ < ((mc_.getLength()/ENTRY_SIZE)-1)) {
				StringBuilder p = new StringBuilder(
						"<html>");
				int idx = (curEntry_+1) * ENTRY_SIZE;
				for (int i = 0; i < ENTRY_SIZE; i++) {
					p.append("<p>");
					p.append(toHexString(mc_.getInt(idx+i)));
					p.append("</p>");
				}
				p.append("</html>");
				nextEntryLabel_
						.setText(p.toString());
				String title = new String("Next Entry[" + (curEntry_+1) + "]");
				nextEntryPanel_.setBorder(BorderFactory.createTitledBorder(title));
			} else {
				nextEntryLabel_.setText("");
				nextEntryPanel_.setBorder(
						BorderFactory.createTitledBorder("Next Entry[]"));				
			}
		}
		
		private void controlsSetEnabled(boolean enabled) {
			mbSpinner_.setEnabled(enabled);
			hidMsg_.setEnabled(enabled);
			for (EventControl ec : buttonMapEvtCtrls_) {
				if (ec != null) 
					ec.setEnabled(enabled);
			}
		}
		
		/**
		 * Each control is reset with its record-writing listener detached, so clearing an empty
		 * record writes nothing into its data.
		 */
		private void controlsClear() {
			// clear by removing listener before resetting
			ChangeListener[] cla = mbSpinner_.getChangeListeners();
			for (int idx = 0; idx < cla.length; idx++) {
				if (cla[idx] instanceof FrsButtonMapRecord.FrsButtonMapRecordView.MouseBitListener) {
					mbSpinner_.removeChangeListener(cla[idx]);
				}
			}
			mbSpinner_.getModel().setValue(0);
			for (int idx = 0; idx < cla.length; idx++) {
				if (cla[idx] instanceof FrsButtonMapRecord.FrsButtonMapRecordView.MouseBitListener) {
					mbSpinner_.addChangeListener(cla[idx]);
				}
			}
			
			// The document listener is the record itself, so it is removed and re-added around the
			// reset text.
			hidMsg_.getDocument().removeDocumentListener(mc_);
			hidMsg_.setText("");
			hidMsg_.getDocument().addDocumentListener(mc_);
			
			for (EventControl ec : buttonMapEvtCtrls_) {
				if (ec != null) {
					ec.clear();
				}
			}
		}
		
		private int getCurEntry() {
			return curEntry_;
		}

		private void buttonsAllowAdd() {
			buttonDelete_.setEnabled(false);
			buttonAdd_.setEnabled(true);
		}

		private void buttonsAllowDelete() {
			buttonDelete_.setEnabled(true);
			buttonAdd_.setEnabled(false);
		}
		
		private void buttonsAllowBoth() {
			buttonDelete_.setEnabled(true);
			buttonAdd_.setEnabled(true);
		}
	}
}
