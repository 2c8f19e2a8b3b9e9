/*
 * Holds one line's text and, on request, cuts it into word tokens for a finer diff; getWordData
 * builds a fresh token list on each call and wraps it as an IDiffList.
 */
package com.ixnodor.transform.util.diff;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a TextFile, without its line feed.
 */
public class TextLine {

	private final String line;

	public TextLine(String line) {
		this.line = line;
	}

	public String getLine() {
		return line;
	}

	/**
	 * The line split into words: runs of letters or digits, runs of whitespace, and single other
	 * characters. Joined again they give the line.
	 */
	public IDiffList getWordData() {
		final List<String> words = new ArrayList<String>();
		int start = 0;
		while (start < line.length()) {
			int end = start + 1;
			// Characters of kind 0 never join a run, so each punctuation mark is its own token:
			// "foo, bar" gives "foo", ",", " ", "bar".
			int kind = kind(line.charAt(start));
			if (kind != 0) {
				while (end < line.length() && kind(line.charAt(end)) == kind)
					end++;
			}
			words.add(line.substring(start, end));
			start = end;
		}
		return new IDiffList() {
			public int size() {
				return words.size();
			}

			public Object get(int index) {
				return words.get(index);
			}
		};
	}

	private static int kind(char c) {
		if (Character.isLetterOrDigit(c))
			return 1;
		if (Character.isWhitespace(c))
			return 2;
		return 0;
	}
}
