/*
 * Reads consecutive fixed-width fields from a HeaderContent, between its content start and end
 * offsets. setContent, called directly or through a constructor, must run before any read.
 * nextField demands the full width, while nextFieldMax accepts a shorter tail. Each read moves the
 * cursor forward and remembers where the field began. Line and column positions for errors are
 * mapped back through the content.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.LocatorImpl;

public class FixedLengthFieldTokenizer 
{
	/**
	 * This is an absolute index into string and stays between startIndex and endIndex.
	 */
	private int currentIndex = 0;
	/**
	 * This holds the start of the field returned most recently.
	 */
	private int previousIndex = 0;
	private boolean saveLocationInfo;
	
	char[] chars;	
	String string;
	
	int startIndex;
	int endIndex;
	
	HeaderContent content;
	
	public FixedLengthFieldTokenizer()
	{
		
	}
	
	public FixedLengthFieldTokenizer(HeaderContent content)
	{
		this(content, false);
	}
	
	public FixedLengthFieldTokenizer(HeaderContent content, boolean saveLocationInfo)
	{
		this.saveLocationInfo = saveLocationInfo;
		
		setContent(content);
	}
	
	public void setContent(HeaderContent content)
	{
		this.content = content;
		
		setContent(content.getBytes(), content.getString(), content.getContentStartOffset(), content.getContentEndOffset());
	}
	
	private void setContent(char[] chars, String string, int startIndex, int endIndex)
	{
		this.chars = chars;
		this.string = string;		
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		
		// Resetting both indexes means that a new setContent restarts reading from the new start
		// offset.
		currentIndex = startIndex;
		previousIndex = currentIndex;
	}
	
	/**
	 * Throws SWT214 with the unread text when characters are left over.
	 */
	public void assertEmpty() throws SwiftException {
		if (currentIndex != endIndex) {
			SwiftParseException ex = SwiftResource.createSwiftParseExceptionFormatted("SWT214", getRemainingString());
			ex.setLine(getCurrentLine(), getCurrentColumn());
			throw ex;
		}
	}
	
	public String getRemainingString() {
		return getString(currentIndex, endIndex - currentIndex);
	}	
	
	public int getCurrentLine()
	{
		return content.getLine(currentIndex);
	}
	
	public int getCurrentColumn()
	{
		return content.getLineOffset(currentIndex);
	}
	
	public LocatorImpl getCurrentLocation()
	{
		return content.getLocation(currentIndex);
	}
	
	public int getCurrentOffset()
	{
		return currentIndex;
	}
	
	public boolean isEmpty() 
	{
		return currentIndex == endIndex;
	}
	
	public boolean hasMoreFields()
	{
		return currentIndex < endIndex;
	}	
	
	public String nextFieldMax(int length) throws SwiftException
	{
		// For example, asking for 5 with 3 characters left returns those 3 and leaves the cursor
		// at endIndex. This method never fails for lack of input.
		int availableLength = Math.min(length, endIndex - currentIndex);
		String field = getString(currentIndex, availableLength);
		previousIndex = currentIndex;
		currentIndex += availableLength;
		
		return field;
	}	
	
	public String nextField(int length) throws SwiftException
	{
		// This throws SWT219 with the requested and remaining counts and leaves the cursor where
		// it was. For example, asking for 4 with 2 characters left fails.
		if(currentIndex + length > endIndex)
		{
			SwiftParseException ex = SwiftResource.createSwiftParseExceptionFormatted("SWT219", ""+length, ""+(endIndex - currentIndex));
			ex.setLine(getCurrentLine(), getCurrentColumn());
			throw ex;
		}
		String field = getString(currentIndex, length);
		previousIndex = currentIndex;
		currentIndex += length;
		
		return field;
	}
	
	/**
	 * Both arguments are absolute positions in the whole string, not offsets from startIndex.
	 */
	String getString(int start, int size)
	{
		return string.substring(start, start + size);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getPreviousIndex() {
		return previousIndex;
	}
	
	public static void cmtmain(String[] args) throws SwiftException
	{
		FixedLengthFieldTokenizer tokenizer = new FixedLengthFieldTokenizer();
		System.out.println(tokenizer.nextField(4));
		System.out.println(tokenizer.nextField(0));
		System.out.println(tokenizer.nextField(4));
		
	}
}
