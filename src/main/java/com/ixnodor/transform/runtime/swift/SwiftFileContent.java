/*
 * Every accessor delegates to the shared SwiftInput, so a content object holds no text of its own,
 * only offsets into the whole input. The full string uses startIndex and endIndex, while the
 * content string uses the two abstract offsets, which subclasses must keep inside that range.
 * Locations and line numbers are likewise computed by the input from absolute offsets.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.LocatorImpl;

/**
 * A part of a SWIFT message (a block, or a field of one) given as the range startIndex to
 * endIndex of its SwiftInput; offsets are those of the whole input. Subclasses say where the
 * content proper starts and ends inside the range.
 */
public abstract class SwiftFileContent {

	protected SwiftInput swiftInput;
	protected int startIndex;
	/**
	 * Exclusive, so the full range holds endIndex - startIndex characters.
	 */
	protected int endIndex;

	public SwiftFileContent(SwiftInput swiftInput, int startIndex, int endIndex) {
		this.swiftInput = swiftInput;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public abstract int getContentStartOffset();

	public abstract int getContentEndOffset();

	public SwiftInput getSwiftInput() {
		return swiftInput;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	/** The characters of the whole input, which the offsets index. */
	public char[] getBytes() {
		return swiftInput.getChars();
	}

	/** The text of the whole input, which the offsets index. */
	public String getString() {
		return swiftInput.getString();
	}

	public char charAt(int index) {
		return swiftInput.charAt(index);
	}

	/** The offset of val between start and end, or -1. */
	public int findChar(char val, int start, int end) {
		return swiftInput.findChar(val, start, end);
	}

	public String getString(int start, int size) {
		return swiftInput.getString(start, size);
	}

	/** The whole range, delimiters included. */
	public String getFullString() {
		return getString(startIndex, endIndex - startIndex);
	}

	/** The content proper, without the delimiters. */
	public String getContentString() {
		// Example: content offsets 10 and 25 give the 15 characters starting at offset 10.
		int start = getContentStartOffset();
		return getString(start, getContentEndOffset() - start);
	}

	public int getLine(int byteIndex) {
		return swiftInput.getLine(byteIndex);
	}

	public int getLineOffset(int byteIndex) {
		return swiftInput.getLineOffset(byteIndex);
	}

	public LocatorImpl getLocation(int byteIndex) {
		return swiftInput.getLocation(byteIndex);
	}

	public LocatorImpl getLocation(int startIndex, int endIndex) {
		return swiftInput.getLocation(startIndex, endIndex);
	}

	public String toString() {
		// Returns the full range, so printing an instance shows its delimiters too.
		return getFullString();
	}
}
