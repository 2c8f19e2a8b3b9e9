/*
 * Compares a string against a line's characters at an absolute index into its array, bounded by
 * the line's window.
 */
package com.ixnodor.transform.swing.text.token;

/**
 * Text comparisons on a {@link Line}.
 */
public class LineUtils {

	/**
	 * @param offset an index into the line's array
	 * @return true if the text of the line at offset starts with match; the text past the end of
	 * the line never matches.
	 */
	public static boolean regionMatches(boolean ignoreCase, Line line, int offset, String match) {
		int length = offset + match.length();
		// A match that starts before the line or ends past it is false. For line "abc" at offset 0
		// with count 3, "bcd" at 1 ends at 4, which is past 3.
		if (offset < line.getOffset() || length > line.getOffset() + line.getCount()) {
			return false;
		}
		char[] array = line.getArray();
		for (int i = 0; i < match.length(); i++) {
			char c1 = array[offset + i];
			char c2 = match.charAt(i);
			// Both characters are upper-cased before they are compared.
			if (ignoreCase) {
				c1 = Character.toUpperCase(c1);
				c2 = Character.toUpperCase(c2);
			}
			if (c1 != c2) {
				return false;
			}
		}
		return true;
	}
}
