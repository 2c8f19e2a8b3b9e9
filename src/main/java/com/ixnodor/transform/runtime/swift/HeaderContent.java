/*
 * Wraps a span of SwiftInput as a header block whose content skips a three-character tag and drops
 * the final character.
 */
package com.ixnodor.transform.runtime.swift;

public class HeaderContent extends SwiftFileContent {

	String identifier;
	
	public HeaderContent(SwiftInput input, int start, int end, String identifier) {
		super(input, start, end);
		this.identifier = identifier; 
	}
	
	// Content begins after the three-character block tag
	@Override
	public int getContentStartOffset() {
		return startIndex + 3;
	}

	@Override
	public int getContentEndOffset() {
		return endIndex - 1;
	}
	
	public String getContent() {
		int start = startIndex + 3;
		// Covers the same span as the two offset methods: with startIndex 0 and endIndex 10 this
		// reads from 3 with a length argument of 6.
		return getString(start, endIndex - 1 - start);
	}

	public String getCustomHeader() {
		int start = startIndex;
		// Starts at the tag itself and ends two characters before endIndex, so with startIndex 0
		// and endIndex 10 the length argument is 8.
		return getString(start, endIndex - 2 - start);
	}
}
