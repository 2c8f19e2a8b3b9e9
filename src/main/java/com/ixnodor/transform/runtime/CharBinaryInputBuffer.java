/*
 * Gives read access to a byte buffer addressed by int positions, with helpers that decode ranges
 * to text, look ahead for a string and search for delimiters while honouring a quote character and
 * a release character. subBuffer gives a narrower view over the same data. In the
 * RawMessage-backed implementation, positions stay absolute offsets into the message, so a
 * sub-buffer's indices are not rebased.
 */
package com.ixnodor.transform.runtime;

public interface CharBinaryInputBuffer {
	int getLength();
	
	boolean checkRemaining(int currentIndex, int loadingIncrement);
	Binary getRemaining(int currentIndex)  throws TransformException;
	byte getByteAt(int i) throws TransformException;
	byte[] getBytes(int start, int length)  throws TransformException;
	int getBytes(int start, byte[] toRetBytes, int destLocation, int num_bytes) throws TransformException;
	String getString(int fromIndex, int endIndex)  throws TransformException;
	String getString(int fromIndex, int endIndex, String encoding)  throws TransformException;
	int getStartIndex();
	CharBinaryInputBuffer subBuffer(int previousIndex, int length) throws TransformException;
	int indexOf(String delimiter,int fromIndex) throws TransformException;
	/**
	 * The overloads that take an encoding turn delimiters into bytes with that charset instead of
	 * the buffer's own.
	 */
	FindDelimiterResult findDelimiter(String delimiter, char quoteChar, char releaseChar, int fromIndex, int endIndex)  throws TransformException;
	FindDelimiterResult findDelimiter(String delimiter, char quoteChar, char releaseChar, int fromIndex, int endIndex, String encoding)  throws TransformException;
	FindDelimiterResult findDelimiter(String[] delimiters, char quoteChar, char releaseChar,
			int fromIndex, int endIndex) throws TransformException;
	FindDelimiterResult findDelimiter(String[] delimiters, char quoteChar, char releaseChar,
			int fromIndex, int endIndex, String encoding) throws TransformException;
	String getRest(int currentIndex) throws TransformException;
	boolean isNext(String optDelim, int currentIndex) throws TransformException;
	int[] getLineOffsetAt(int index);
	
}
