/*
 * Maps words to the token ids the markers draw them with, matched either exactly or with case
 * ignored. With ignoreCase, both add and lookup upper-case the word, so "select", "Select" and
 * "SELECT" find the same entry.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.Token;

import java.util.HashMap;
import java.util.Map;

/**
 * The keywords of a language, each with the token id it is drawn with.
 */
public class KeywordMap {

	private final Map map = new HashMap();
	private boolean ignoreCase;

	public KeywordMap(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public void add(String keyword, byte id) {
		map.put(ignoreCase ? keyword.toUpperCase() : keyword, Byte.valueOf(id));
	}

	/**
	 * @param offset an index into the line's array
	 * @return the id of the keyword made of length chars of the line at offset, or Token.NULL if
	 * it is none.
	 */
	public byte lookup(Line line, int offset, int length) {
		// A zero or negative length, such as two separators in a row, is not a word and is never
		// looked up.
		if (length <= 0) {
			return Token.NULL;
		}
		// A new String is built from the slice on every lookup.
		String word = new String(line.getArray(), offset, length);
		Byte id = (Byte) map.get(ignoreCase ? word.toUpperCase() : word);
		return id == null ? Token.NULL : id.byteValue();
	}

	public boolean getIgnoreCase() {
		return ignoreCase;
	}
}
