/*
 * Edits a behavior configuration held in the first int of the record's data, using ten two-choice
 * button groups and a scroll-mode combo box. Each group is tied to one bit, and its listener
 * rewrites that bit from the chosen button's action command. The combo's listener rewrites a
 * two-bit field above the flags. When the record has no data, both listeners first create a single
 * zero word and then redraw the view, so the other controls show the choices of an all-zero word.
 */
package com.cydezo.dodonpa.frs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FrsPairScrollParkConfigurationRecord extends
		FrsConfigurableRecord {

	private static final String[] PAIR_CHOICES = { "Button press only", "Button and Scroll" };
	private static final String[] SCROLL_CHOICES = { "+1", "-1" };
	private static final String[] DISABLE_ENABLE_CHOICES = { "Disabled", "Enabled" };

	private PairScrollParkView recordView_;

	/**
	 * Each constant names one flag bit by idx_; choices_[0] stands for a clear bit and choices_[1]
	 * for a set bit, so "Button and Scroll" or any "Enabled" is a 1.
	 */
	private enum PAIR_SCROLL_PARK_BITS {
		PB("Pairing Behavior", PAIR_CHOICES, 0), SS("Scroll Sign",
				SCROLL_CHOICES, 1), PF("PK to FM", DISABLE_ENABLE_CHOICES, 2),
		WF("WM to FM", DISABLE_ENABLE_CHOICES, 3), SF("SL to FM",
				DISABLE_ENABLE_CHOICES, 4), PSW("Park State Wakeup",
				DISABLE_ENABLE_CHOICES, 5), PES("Park Equals Sleep",
				DISABLE_ENABLE_CHOICES, 6), BSF("Button sleep to FM",
				DISABLE_ENABLE_CHOICES, 7), SE("Scroll enabled in sleep",
				DISABLE_ENABLE_CHOICES, 8), WDG("Device support watchdog",
				DISABLE_ENABLE_CHOICES, 9);

		private final String title_;
		private final String[] choices_;
		private final int idx_;

		private PAIR_SCROLL_PARK_BITS(String title, String[] Choices, int idx) {
			title_ = title;
			choices_ = Choices;
			idx_ = idx;
		}

		private String getTitle() {
			return title_;
		}

		private String[] getChoices() {
			return choices_;
		}

		/**
		 * Clearing first means any command other than choices_[1] leaves the bit at 0; for idx 3,
		 * d = 0x0F with "Disabled" gives 0x07, and d = 0x00 with "Enabled" gives 0x08.
		 */
		private int updateData(int d, String cmd) {
			d &= ~(1 << idx_);
			if (cmd.equals(choices_[1])) {
				d |= 1 << idx_;
			}
			return d;
		}

		/**
		 * Only this constant's bit is tested, so the other bits never change the choice returned.
		 */
		private String getCmd(int d) {
			if ((d & (1 << idx_)) == 1 << idx_) {
				return choices_[1];
			}
			return choices_[0];
		}

	}

	private enum Scroll {
		SCROLL(0x0), OFN(0x1), OFN_90DEG(0x2);

		/**
		 * Bits 10 and 11, so BITMASK is 0xC00, just above the ten flag bits.
		 */
		private final static int SHIFT = 10;
		private final static int BITMASK = 3 << SHIFT;
		
		private final int scroll_;

		private Scroll(int code) {
			scroll_ = code;
		}

		public final int getScroll() {
			return scroll_;
		}

		public static Scroll getCmd(int bitmap) {
			// Code 3 has no constant and falls to SCROLL, the same as 0.
			int code = (bitmap & BITMASK) >> SHIFT;
			switch (code) {
			case 1:
				return OFN;
			case 2:
				return OFN_90DEG;
			default:
				return SCROLL;
			}
		}

		/**
		 * Writes the ordinal rather than scroll_; the two agree because the constants are declared
		 * in code order 0, 1, 2. For OFN_90DEG on d = 0x005, masking leaves 0x005 and adding 2 <<
		 * 10 gives 0x805.
		 */
		public int setScrollValue(int d) {
			d &= ~BITMASK;
			d |= this.ordinal() << SHIFT;
			return d;
		}

	}

	private class PairScrollParkView extends FrsRecordDisplayPanel {

		private static final long serialVersionUID = 189444157058725424L;

		private FrsButtonGroup[] buttonGroups_;
		private TitledCombo scrollCombo_;
		private JPanel recordSpecificPanel_;
		private FrsPairScrollParkConfigurationRecord mc_;

		private PairScrollParkView(FrsPairScrollParkConfigurationRecord mc) {
			super(mc);
			mc_ = mc;
			buttonGroups_ = new FrsButtonGroup[PAIR_SCROLL_PARK_BITS.values().length];
			for (PAIR_SCROLL_PARK_BITS b : PAIR_SCROLL_PARK_BITS.values()) {
				buttonGroups_[b.ordinal()] = new FrsButtonGroup(b.getTitle(),
						b.getChoices());
				buttonGroups_[b.ordinal()].addActionListener(mc.getNewListener(b));
			}
			scrollCombo_ = new TitledCombo(Scroll.values(), "Scroll");
			// The entry is selected before the listener is attached, so this initial choice does
			// not write into the record's data.
			scrollCombo_.getCombo().setSelectedItem(Scroll.SCROLL);
			scrollCombo_.getCombo().addItemListener(mc.getNewScrollListener());

			recordSpecificPanel_ = getRecordSpecificPanel();
			recordSpecificPanel_.setLayout(new BoxLayout(
					recordSpecificPanel_, BoxLayout.Y_AXIS));
			// With ten groups rowLength is 5, so bits 0–4 fill the first row and bits 5–9 plus the
			// combo fill the second; the bound on j keeps a shorter last row in range.
			int rowCount = 2;
			int rowLength = (buttonGroups_.length / rowCount);
			for (int row = 0; row < rowCount; row++) {
				JPanel thisRow = new JPanel();
				thisRow.setLayout(new BoxLayout(thisRow, BoxLayout.X_AXIS));
				for (int j = row * rowLength; j < (row + 1) * rowLength
						&& j < buttonGroups_.length; j++) {
					thisRow.add(buttonGroups_[j]);
				}
				if (row == (rowCount - 1)) {
					thisRow.add(scrollCombo_);
				}
				recordSpecificPanel_.add(thisRow);
			}
		}
		
		private void refresh() {
			// With no data every group is deselected, while the combo keeps its current entry.
			if (mc_.getDataInt().length == 0) {
				for (PAIR_SCROLL_PARK_BITS b : PAIR_SCROLL_PARK_BITS.values()) {
					buttonGroups_[b.ordinal()].setSelectedItem(null);
				}
			} else { 
				int d = mc_.getInt(0);
				for (PAIR_SCROLL_PARK_BITS b : PAIR_SCROLL_PARK_BITS.values()) {
					buttonGroups_[b.ordinal()].setSelectedItem(b.getCmd(d));
				}
				scrollCombo_.getCombo().setSelectedItem(Scroll.getCmd(d));
			}
		}

	}

	public FrsPairScrollParkConfigurationRecord() {
		super(FrsRecordType.BEHAVIOR_PAIR);
	}

	private class ButtonGroupListener implements ActionListener {

		private final PAIR_SCROLL_PARK_BITS whichBit_;
		
		private ButtonGroupListener(PAIR_SCROLL_PARK_BITS b) {
			whichBit_ = b;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			Boolean refreshFlag = false;
			// An empty record gets one zero word first, so the update always has index 0 to work
			// on; the flag marks that the other groups are still blank and need a refresh
			// afterwards.
			if (getDataInt().length == 0) {
				setData(new int[] { 0x0 });
				refreshFlag = true;
			}
			int d = getDataInt()[0];
			d = whichBit_.updateData(d, ((JRadioButton) evt.getSource()).getActionCommand()); 
			setInt(0, d);
			if (refreshFlag) {
				recordView_.refresh();
				refreshFlag = false;
			}
		}
	}

	private ButtonGroupListener getNewListener(PAIR_SCROLL_PARK_BITS b) {
		return new ButtonGroupListener(b);
	}

	private class ScrollListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent item) {
			Boolean refreshFlag = false;
			if (getDataInt().length == 0) {
				setData(new int[] { 0x0 });
				refreshFlag = true;
			}
			int d = getDataInt()[0];
			// The state change is not checked, so one combo change writes the deselected item's
			// code and then the selected item's code, leaving the new one in place.
			d = ((Scroll) item.getItem()).setScrollValue(d);
			setInt(0, d);
			if (refreshFlag) {
				recordView_.refresh();
				refreshFlag = false;
			}
		}

	}

	private ScrollListener getNewScrollListener() {
		return new ScrollListener();
	}

	@Override
	public FrsRecordDisplayPanel createView() {
		recordView_ = new PairScrollParkView(this);
		setViewLinked(true);
		return recordView_;

	}

	@Override
	protected void pack() {
	}

	@Override
	protected void parse() {
	}

	@Override
	protected void refreshView() {
		recordView_.refresh();
	}

}
