/*
 * Wraps a SWIFT message text as both a char array and a String and provides index-based scanning
 * over it: character and sequence search, brace matching and substring extraction. Positions are
 * plain indexes into the array. They are turned into 1-based line and column locators through a
 * LineInfo table of line-start indexes, which is built on the first location query and then
 * cached. messageEndIndex starts at the full length and can be moved by setMessageEndIndex, while
 * endIndex bounds the searches that take no explicit end.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.LocatorImpl;
import com.ixnodor.transform.runtime.collection.IntList;

public class SwiftInputImpl implements SwiftInput {

	public static final char START_BRACE = '{';
	public static final char END_BRACE =  '}';

	private int endIndex = 0;
	private char[] chars;
	private String string;
	int messageEndIndex;
	/**
	 * Null until the first getLine, getLocation or getLineOffset call builds it through
	 * getLineInfo.
	 */
	LineInfo lineInfo;

	public SwiftInputImpl(String input) {
		init(input, input.toCharArray());
	}

	public SwiftInputImpl(char[] chars) {
		init(new String(chars), chars);
	}

	private void init(char[] data) {
		init(new String(data), data);
	}

	private void init(String text, char[] data) {
		this.chars = data;
		this.string = text;
		endIndex = data.length;
		messageEndIndex = endIndex;
	}

	public char[]  getChars() {
		return chars;
	}

	public String getString() {
		return string;
	}

	public int getLength() {
		return chars.length;
	}

	public char getByte(int index){
		return chars[index];
	}

	public int getEndIndex(){
		return endIndex;
	}

	public int getMessageEndIndex(){
		return messageEndIndex;
	}

	public void setMessageEndIndex(int messageEndIndex){
		this.messageEndIndex = messageEndIndex;
	}

	public int getLine(int byteIndex) {
		LineInfo lineInfo = getLineInfo();
		return lineInfo.getLine(byteIndex);
	}

	public LocatorImpl getLocation(int byteIndex){
		LineInfo lineInfo = getLineInfo();
		return lineInfo.getLocation(byteIndex);
	}

	/**
	 * Returns the locator of startIndex, with its end line and end column copied from the locator
	 * of endIndex.
	 */
	public LocatorImpl getLocation(int startIndex, int endIndex){
		LineInfo lineInfo = getLineInfo();
		LocatorImpl location = lineInfo.getLocation(startIndex);
		LocatorImpl endLocation = lineInfo.getLocation(endIndex);
		location.setEndLine(endLocation.getLine());
		location.setEndColumn(endLocation.getColumn());
		return location;
	}

	public int getLineOffset(int byteIndex){
		LineInfo lineInfo = getLineInfo();
		return lineInfo.getColumn(byteIndex);
	}

	LineInfo getLineInfo(){
		if(lineInfo == null){
			computeLineInfo();
		}
		return lineInfo;
	}

	static class LineInfo{

		private IntList intList;

		LineInfo(int capacity){
			intList = new IntList(capacity);
		}

		void addLineIndex(int index){
			intList.add(index);
		}

		int getLineCount() {
			return intList.size();
		}

		/**
		 * Lines are 1-based, so line n is read from list position n - 1.
		 */
		int getIndex(int line){
			return intList.getValue(line -1);
		}

		int getLine(int byteIndex){
			int line = intList.binarySearch(byteIndex);
			if(line < 0){
				int insertionPoint = -(line + 1);
				line = insertionPoint - 1;
			}
			return line + 1;
		}

		LocatorImpl getLocation(int byteIndex){
			int line = getLine(byteIndex);
			int startIndex = getIndex(line);
			// Columns are 1-based: index 15 on a line starting at 12 gives column 4.
			int column = byteIndex - startIndex + 1;
			return new LocatorImpl(line, column);
		}

		public int getColumn(int byteIndex) {
			int line = getLine(byteIndex);
			int startIndex = getIndex(line);
			return byteIndex - startIndex + 1;
		}

	}

	LineInfo computeLineInfo(){
		lineInfo = new LineInfo(chars.length/20);
		lineInfo.addLineIndex(0);

		// only CRLF sequences start a new line
		for(int i = 0; i < chars.length; i++){
			if(chars[i] == '\r'){
				if(i + 1 < chars.length && chars[i+1] == '\n'){
					i++;
					// Records the index just past the LF, where the next line begins.
					lineInfo.addLineIndex(i + 1);
				}
			}
		}
		return lineInfo;
	}

	public int getLocator(int byteIndex){
		return 0;
	}

	/**
	 * Expects start just past an opening brace, since the count begins at 1, and nested pairs
	 * raise and lower it. For "{a{b}c}" with start 1, index 2 lifts the count to 2, index 4 lowers
	 * it to 1 and index 6 is returned. Returns -1 if the braces do not balance before endIndex.
	 */
	public int findMatchingBrace(int start) {
		int braces = 1;
		for (int i = start; i < endIndex; i++) {

			if (chars[i] == END_BRACE){
				--braces;
				if (braces == 0)
					return i;
			}
			if (chars[i] == START_BRACE) {
				braces++;
			}
		}
		return -1;
	}

	public String getString(int start, int size) {
		return string.substring(start, start + size);
	}

	public int findChar(char val, int start, int end) {
		for(int i = start; i < end; i++) {
			if (chars[i] == val) {
				return i;
			}
		}
		return -1;
	}

	public char charAt(int currentIndex) {
		return string.charAt(currentIndex);
	}

	public int findCharSequence(int start, String sequence) {
		return findCharSequence(start, endIndex, sequence);
	}

	/**
	 * Looks for the first character, then confirms the whole sequence with isSequenceMatch and
	 * returns the first match start; the sequence must be non-empty, because charAt(0) throws on
	 * an empty string.
	 */
	public int findCharSequence(int start, int end, String sequence) {
		char c0 = sequence.charAt(0);
		for (int i = start; i < end; i++) {
			if (chars[i] == c0) {
				if (isSequenceMatch(i, sequence))
					return i;
			}
		}
		return -1;
	}

	public boolean hasMore(int start) {
		if (chars.length - start > 0)
			return true;
		else
			return false;
	}

	/**
	 * The length check makes a sequence that runs past the array a mismatch rather than an
	 * out-of-bounds read; it compares against the full array, not endIndex.
	 */
	public boolean isSequenceMatch(int start, String sequence) {
		if (sequence.length() > (chars.length - start)) {
			return false;
		}

		for(int j = 0; j < sequence.length(); j++) {
			if (sequence.charAt(j) != chars[start + j]) {
				return false;
			}
		}
		return true;
	}
}
