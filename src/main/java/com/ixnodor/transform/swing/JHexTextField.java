/*
 * Converts between the text of a formatted field and a value of one or two hexadecimal digits.
 * stringToValue rejects anything else with a ParseException, and valueToString shows the stored
 * value in upper case.
 */
package com.ixnodor.transform.swing;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * The formatter of a field that edits one byte as two hexadecimal digits: other text is refused,
 * and the value is kept in upper case.
 */
public class JHexTextField extends DefaultFormatter {

	public JHexTextField() {
		setOverwriteMode(false);
		setCommitsOnValidEdit(false);
		// Values are kept as strings such as "0A", not as numbers.
		setValueClass(String.class);
	}

	public Object stringToValue(String text) throws ParseException {
		String value = text == null ? "" : text.trim();
		if (value.length() == 0 || value.length() > 2) {
			throw new ParseException("One or two hexadecimal digits expected: " + text, 0);
		}
		for (int i = 0; i < value.length(); i++) {
			if (Character.digit(value.charAt(i), 16) < 0) {
				throw new ParseException("Not a hexadecimal digit: " + value.charAt(i), i);
			}
		}
		// A single digit is padded, so "a" becomes "0A" and every accepted value has exactly two
		// digits.
		if (value.length() == 1) {
			value = "0" + value;
		}
		return value.toUpperCase();
	}

	public String valueToString(Object value) throws ParseException {
		return value == null ? "" : value.toString().toUpperCase();
	}
}
