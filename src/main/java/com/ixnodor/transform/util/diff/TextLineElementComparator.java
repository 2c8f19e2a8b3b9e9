/*
 * Decides line equality for the diff engine; the answer is only ever EQUAL or NOT_EQUAL, never a
 * partial similarity.
 */
package com.ixnodor.transform.util.diff;

/**
 * Compares two TextLines, optionally ignoring all whitespace.
 */
public class TextLineElementComparator implements ElementComparator {

	/**
	 * False until set, so by default lines must match exactly.
	 */
	private boolean ignoreWhitespace;

	public void setIgnoreWhitespace(boolean ignoreWhitespace) {
		this.ignoreWhitespace = ignoreWhitespace;
	}

	public int getSimilarityIndex(Object obj1, Object obj2) {
		String line1 = ((TextLine) obj1).getLine();
		String line2 = ((TextLine) obj2).getLine();
		// With whitespace ignored, "a b" and "ab" compare equal, as do lines that differ only in a
		// trailing carriage return.
		if (ignoreWhitespace) {
			line1 = removeWhitespace(line1);
			line2 = removeWhitespace(line2);
		}
		return line1.equals(line2) ? EQUAL : NOT_EQUAL;
	}

	private static String removeWhitespace(String str) {
		StringBuilder builder = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!Character.isWhitespace(c))
				builder.append(c);
		}
		return builder.toString();
	}
}
