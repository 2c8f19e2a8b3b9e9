package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.LocatorImpl;

/**
 * The characters of one SWIFT message, with the searches the tokenizer and the block contents
 * make over them and the line and column of an offset.
 */
public interface SwiftInput {
	public char[] getChars();
	public String getString();
	public int getLength();
	public char getByte(int index);
	public int getEndIndex();
	public int getMessageEndIndex();
	public void setMessageEndIndex(int messageEndIndex);
	public int getLine(int byteIndex);
	public LocatorImpl getLocation(int byteIndex);
	public LocatorImpl getLocation(int startIndex, int endIndex);
	public int getLineOffset(int byteIndex);
	public int findMatchingBrace(int start);
	public String getString(int start, int size);
	public int findChar(char val, int start, int end);
	public char charAt(int currentIndex);
	public int findCharSequence(int start, String sequence);
	public int findCharSequence(int start, int end, String sequence);
	public boolean hasMore(int start);
	public boolean isSequenceMatch(int start, String sequence);
}
