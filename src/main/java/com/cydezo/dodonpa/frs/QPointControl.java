package com.cydezo.dodonpa.frs;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Text field showing a fixed-point value as a decimal. value_ holds the raw fixed-point int, and
 * qPoint_ is the number of fractional bits.
 */
public class QPointControl extends JPanel {

	private static final long serialVersionUID = -3605668858481583858L;

	// Minimum number of characters (make big enough for double)
	private static final int MIN_CHAR_WIDTH = 10;

	private JLabel unitsLabel_ = null;
	private JTextField field_;
	private JLabel label_;
	private int value_;
	private int qPoint_;
	private InputListener listener_ = null;

	private NumberFormat formatter_;

	private boolean isSigned_;

	/**
	 * Listener interface for the field.
	 */
	public interface InputListener {
		/**
		 * Callback every time a new input has been received.
		 */
		public void onInput();
	}

	/**
	 * QPoint number field with labels
	 * 
	 * @param qPoint
	 *            Number of fractional bits
	 * @param isSigned
	 *            Is the number signed or unsigned
	 */
	public QPointControl(int qPoint, boolean isSigned) {
		super();

		label_ = new JLabel("");

		qPoint_ = qPoint;
		value_ = 0;
		isSigned_ = isSigned;
		field_ = new JTextField(MIN_CHAR_WIDTH);
		field_.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					sendInputSignal();
				}

			}

			public void keyTyped(KeyEvent e) {
			}
		});
		field_.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {
				// Do nothing
			}

			public void focusLost(FocusEvent event) {
				sendInputSignal();
			}
		});

		formatter_ = NumberFormat.getInstance(Locale.ROOT);
		formatter_.setGroupingUsed(false);
		// Show fewer fraction digits than the decimal precision of the Q format
		int maxFractions = (int) Math.log10(Math.pow(2, qPoint_)) - 1;
		formatter_.setMaximumFractionDigits(maxFractions);
		formatter_.setMinimumFractionDigits(1);
		updateField();

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		add(label_);
		add(field_);
	}

	/**
	 * QPoint number field with labels
	 * 
	 * @param qPoint
	 *            Number of fractional bits
	 * @param isSigned
	 *            Is the number signed or unsigned
	 * @param label
	 *            Text description of the field
	 */
	public QPointControl(int qPoint, boolean isSigned, String label) {
		this(qPoint, isSigned);
		setNameLabel(label);
	}

	/**
	 * QPoint number field with labels
	 * 
	 * @param qPoint
	 *            Number of fractional bits
	 * @param isSigned
	 *            Is the number signed or unsigned
	 * @param label
	 *            Text description of the field
	 * @param units
	 *            Text description of the units
	 */
	public QPointControl(int qPoint, boolean isSigned, String label,
			String units) {
		this(qPoint, isSigned, label);
		setUnitLabel(units);
	}

	/**
	 * Sets a new name label
	 * 
	 * @param label
	 *            Text description of the field
	 */
	public void setNameLabel(String label) {
		if (label != null) {
			label_.setText(label + ": ");
		}
	}

	/**
	 * Sets a new unit label
	 * 
	 * @param units
	 *            Text description of the units
	 */
	public void setUnitLabel(String units) {
		if (units != null) {
			if (unitsLabel_ == null) {
				unitsLabel_ = new JLabel(" " + units);
				add(unitsLabel_);
			} else {
				unitsLabel_.setText(" " + units);
			}
		}
	}

	/**
	 * Sets the value the qPoint number
	 * 
	 * @param value
	 *            QPoint number to be set
	 */
	public void setQPointValue(int value) {
		value_ = value;
		updateField();
	}

	/**
	 * Gets the value the qPoint number
	 * 
	 * @return QPoint number
	 */
	public int getQPointValue() {
		// An empty field reads as 0. Any other non-numeric text, CLEAR included, makes
		// Double.valueOf throw NumberFormatException.
		if (field_.getText().equals("")){
			return 0;
		}
		double trueValue = (double) Double.valueOf(field_.getText());
		return doubleToQPoint(trueValue);
	}

	/**
	 * Set the double value
	 * 
	 * @param value
	 *            Double number to be set
	 */
	public void setValue(double value) {
		value_ = doubleToQPoint(value);
		updateField();
	}

	/**
	 * Gets the true value as a double
	 * 
	 * @return Double number
	 */
	public double getValue() {
		int value = getQPointValue();
		return convertQPointToDouble(value);
	}

	/**
	 * Sets a listener for when the value changed
	 * 
	 * @param listener
	 *            Listener class
	 */
	public void setInputListener(InputListener listener) {
		listener_ = listener;
	}

	/**
	 * Gets the text inside the field
	 * 
	 * @return String with text
	 */
	public String getText() {
		return field_.getText();
	}

	/**
	 * Set the text field as "CLEAR"
	 */
	public void setAsClear() {
		field_.setText("CLEAR");
	}

	/**
	 * Convert a double to QPoint
	 * 
	 * @param value
	 *            Double number
	 * @param isSigned
	 *            Is the number signed
	 * @param qPoint
	 *            Number of fractional bits
	 * @return QPoint number
	 */
	public static int convertDoubleToQPoint(double value, boolean isSigned,
			int qPoint) {

		// Convert the double to QPoint (32Bit)
		int rval = 0;

		// This is a totally hurky way to do it. The correct way
		// Would be to use binary operations.
		if (isSigned) {
			// The cast truncates toward zero, so fractions below 2^-qPoint are dropped.
			rval = (int) (value * Math.pow(2,qPoint));
		} else {
			
			// Negative values will be set to zero
			if(value < 0)
				return 0;
			
			// Splits the value into an integer part and a fraction. For 1.5 with 29 bits: ipart =
			// 1 and fpart = 0.5 * 2^29 = 268435456.
			int ipart = (int) (value - value % 1);
			int fpart = (int) ((value % 1) * Math.pow(2,qPoint));

			// Add integer part
			ipart &= ~(0xFFFFFFFF << (32 - qPoint));
			rval += (ipart << qPoint);

			// Add fractional part
			fpart &= ~(0xFFFFFFFF << qPoint);
			rval += fpart;
		}

		return rval;
	}

	/**
	 * Convert a QPoint number to a double
	 * 
	 * @param value
	 *            QPoint number
	 * @param isSigned
	 *            Is the number signed
	 * @param qPoint
	 *            Number of fractional bits
	 * @return Double number
	 */
	public static double convertQPointToDouble(int value, boolean isSigned,
			int qPoint) {
		double rval = 0;

		// Same as convertDoubleToQPoint, a binary way would be better
		if (isSigned) {
			rval = value * Math.pow(2,-qPoint);
		} else {
			// The shift is arithmetic and copies the sign bit. The mask below removes those
			// copies, so the top bits read as unsigned: 0xC0000000 with qPoint 30 gives 3.0.
			int ipart = value >> qPoint;
			int fpart = value;

			// Add integer part
			ipart &= ~(0xFFFFFFFF << (32 - qPoint));
			rval += ipart;

			// Add fractional part
			fpart &= ~(0xFFFFFFFF << qPoint);

			rval += fpart * Math.pow(2,-qPoint);
		}

		return rval;
	}

	private int doubleToQPoint(double value) {
		return QPointControl.convertDoubleToQPoint(value, isSigned_, qPoint_);
	}

	private double convertQPointToDouble(int value) {
		return QPointControl.convertQPointToDouble(value, isSigned_, qPoint_);
	}

	/**
	 * Send the input signal to the listener.
	 */
	private void sendInputSignal() {
		if (listener_ != null)
			listener_.onInput();
	}

	/**
	 * Update field to show new qpoint
	 */
	private void updateField() {
		// Shows value_ through the formatter, so the text may be rounded to fewer digits than the
		// stored bits hold.
		double trueValue = convertQPointToDouble(value_);
		field_.setText(formatter_.format(trueValue));
	}
}
