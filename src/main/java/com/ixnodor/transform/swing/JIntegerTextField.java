/*
 * Implements a text field that checks every insertion and deletion against a minimum and a maximum
 * before the document changes. The field installs IntegerDocument as its model, and that document
 * asks isAcceptable about the text the edit would leave behind. getIntegerValue then reads the
 * text and clamps it to the range, so callers always get a number inside it.
 */
package com.ixnodor.transform.swing;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes whole numbers between a minimum and a maximum: text that would not
 * be such a number (a minus sign is allowed when the minimum is negative) is refused as typed.
 */
public class JIntegerTextField extends JTextField {

	private final int minimum;
	private final int maximum;

	public JIntegerTextField() {
		this(Integer.MIN_VALUE, Integer.MAX_VALUE, 0);
	}

	public JIntegerTextField(int minimum, int maximum, int columns) {
		super(columns);
		this.minimum = minimum;
		this.maximum = maximum;
	}

	protected Document createDefaultModel() {
		return new IntegerDocument();
	}

	/**
	 * @return the number shown; the minimum, or 0 where 0 is allowed, when the field is empty.
	 */
	public int getIntegerValue() {
		String text = getText().trim();
		if (text.length() == 0 || text.equals("-")) {
			// An empty field or a lone minus sign gives the minimum when the minimum is positive,
			// otherwise 0 capped by the maximum: with range -10..-3 this gives -3.
			return minimum > 0 ? minimum : Math.min(0, maximum);
		}
		long value = Long.parseLong(text);
		// The text is parsed as a long, so a 10-digit entry cannot overflow before it is clamped;
		// "150" with maximum 100 gives 100.
		return (int) Math.max(minimum, Math.min(maximum, value));
	}

	public void setIntegerValue(int value) {
		setText(String.valueOf(value));
	}

	public int getMinimum() {
		return minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	boolean isAcceptable(String text) {
		if (text.length() == 0) {
			return true;
		}
		int start = 0;
		if (text.charAt(0) == '-') {
			if (minimum >= 0) {
				return false;
			}
			if (text.length() == 1) {
				return true;
			}
			start = 1;
		}
		// More than 10 digits are refused, which keeps Long.parseLong within range.
		if (text.length() - start > 10) {
			return false;
		}
		for (int i = start; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		long value = Long.parseLong(text);
		// Values below a non-negative minimum are still accepted as partial input, so with a
		// minimum of 10 the user can type "1" on the way to "15". A negative value below the
		// minimum is refused: with minimum -50, "-51" is rejected.
		return value <= maximum && (value >= minimum || value >= 0);
	}

	class IntegerDocument extends PlainDocument {
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}
			String current = getText(0, getLength());
			// The text the insertion would produce is built first and checked before the document
			// is changed.
			String result = current.substring(0, offs) + str + current.substring(offs);
			if (isAcceptable(result)) {
				super.insertString(offs, str, a);
			} else {
				java.awt.Toolkit.getDefaultToolkit().beep();
			}
		}

		public void remove(int offs, int len) throws BadLocationException {
			String current = getText(0, getLength());
			String result = current.substring(0, offs) + current.substring(offs + len);
			// A removal that would leave unacceptable text is ignored silently, without a beep.
			if (isAcceptable(result)) {
				super.remove(offs, len);
			}
		}
	}
}
