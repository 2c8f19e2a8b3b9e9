package com.ixnodor.transform.design.formula.util;

/**
 * This class provides a convenient interface for creating a pretty string with
 * line breaks and indentation.
 */
class PrettyOutput {
	static String lineSeparator = "\n";
	StringBuffer toRet = new StringBuffer();
	// This is current line to which more characters can be added.
	StringBuffer currentLine = new StringBuffer();
	/**
	 * Set true only when lineFeed ends a non-empty line; insertSpaces leaves it unchanged, so a
	 * line of only indentation still counts as new.
	 */
	private boolean newLine = true;

	void append(String str) {
		currentLine.append(str);
		newLine = false;
	}

	/**
	 * The current line is terminated.
	 */
	void lineFeed() {
		if (currentLine.length() > 0) {
			toRet.append(currentLine.toString());
			currentLine.setLength(0);
			newLine = true;
		}
		// The separator is always written, so lineFeed on an empty line gives a blank line.
		toRet.append(lineSeparator);
	}

	void flush() {
		if (currentLine.length() > 0) {
			toRet.append(currentLine.toString());
			currentLine.setLength(0);
		}
	}

	int getLineLength() {
		return currentLine.length();
	}

	void insertSpaces(int length) {
		for (int i = 0; i < length; ++i) {
			currentLine.append(' ');
		}
	}

	@Override
	public String toString() {
		// Flushes, so getLineLength returns 0 afterwards.
		flush();
		return toRet.toString();
	}

	public boolean isNewLine() {
		return newLine;
	}

	static int INDENT = 4;

	/**
	 * Indent level times INDENT: level 2 gives 8 spaces.
	 */
	public void indentBy(int indentBy) {
		insertSpaces(indentBy * INDENT);
	}

	/**
	 * Returns the buffered output: the current line if it is not empty,
	 * otherwise the completed lines.
	 */
	public String getLastChar() {
		if (currentLine.length() > 0) {
			return currentLine.toString();
		} else {
			return toRet.toString();
		}
	}

	/**
	 * Appends a ";". This should be used if an expression is terminated with a
	 * semicolon.
	 */
	public void appendSemi() {
		append(";");

	}

	/**
	 * Removes a trailing semicolon from the output, also when it is followed
	 * by a line feed.
	 */
	public void removeTrailingSemicolon() {
		flush();
		int length = toRet.length();
		// Checks for '\n' only; "a;\n" becomes "a", dropping the line break too.
		if (length >= 2 && toRet.charAt(length - 1) == '\n') {
			if (toRet.charAt(length - 2) == ';') {
				toRet.setLength(length - 2);
			}
		} else if (length >= 1 && toRet.charAt(length - 1) == ';') {
			toRet.setLength(length - 1);
		}
	}

}
