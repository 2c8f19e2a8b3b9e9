/*
 * Reads bytes and text out of a RawMessage within a window [startIndex, endIndex), which is the
 * work behind the CharBinaryInputBuffer calls used when parsing delimited records. All positions
 * are absolute offsets into the message; the window only limits how far reads and searches go.
 * When the message length is not known, endIndex holds Integer.MAX_VALUE and is refreshed from the
 * message when a read comes back short. Delimiter searches first step over a quoted leading value,
 * then scan byte by byte, skip any delimiter written right after the release character, and
 * compare multi-byte patterns with isRemainingBytesMatch.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.formula.MessageFunctions;

import java.io.UnsupportedEncodingException;

public class CharBinaryInputBufferRawMessageImpl implements CharBinaryInputBuffer{
	
	int startIndex;
	/**
	 * Exclusive end of the window; Integer.MAX_VALUE marks a length not yet known.
	 */
	int endIndex;
	private final String encoding;
	
	
	final RawMessage	rawMessage;
	/**
	 * Covers the whole message: endIndex is set to the message length at once and stays
	 * Integer.MAX_VALUE only if getLength throws.
	 */
	public CharBinaryInputBufferRawMessageImpl(RawMessage rawMessage, String encoding) throws TransformException {
		this.rawMessage = rawMessage;
		this.startIndex = 0;
		this.endIndex =  Integer.MAX_VALUE;
		resetEndIndex();
		this.encoding = encoding;
	}
	
	/**
	 * Creates a window of length bytes starting at startIndex; for example, startIndex 10 and
	 * length 5 allow positions 10 to 14. The length is taken as given and is not checked against
	 * the message.
	 */
	public CharBinaryInputBufferRawMessageImpl(RawMessage rawMessage, int startIndex, int length, String encoding) {
		this.rawMessage = rawMessage;
		this.startIndex = startIndex;
		this.endIndex = startIndex + length;
		this.encoding = encoding;
	}
	

	public int getLength() {
		return this.endIndex - this.startIndex;
	}
	
	/**
	 * While the end is still unknown, every request is allowed; otherwise size bytes must fit
	 * between currentIndex and endIndex.
	 */
	public boolean checkRemaining(int currentIndex, int size){
		if(endIndex != Integer.MAX_VALUE){
			return (endIndex - currentIndex) >= size;
		}else{
			return true;
		}
	}

	/**
	 * Only replaces the unknown marker, so a known end is never changed; if getLength fails, the
	 * marker stays in place.
	 */
	void resetEndIndex() {
		if (this.endIndex == Integer.MAX_VALUE) {
			try {
				this.endIndex = rawMessage.getLength();
			} catch (TransformException e) {
			}
		}
	}
	
	
	/**
	 * With an unknown end the requested length is very large, and getBytes then returns only the
	 * bytes that actually exist.
	 */
	public Binary getRemaining(int currentIndex) throws TransformException {
		int remaining = this.endIndex - currentIndex;
		byte[] remainingBytes = getBytes(currentIndex, remaining);
		return new Binary(remainingBytes);
	}

	/**
	 * A result of -1 means the position is past the end of the message; it is returned as the byte
	 * -1 after trying to learn the end.
	 */
	public byte getByteAt(int i) throws TransformException {
		int aByte = rawMessage.getByte(i);
		if (aByte == -1) {
			resetEndIndex();
		}
		return (byte) aByte;
	}
	
	
	public byte[] getBytesOld(int start, int length) throws TransformException {		
		byte[] remainingBytes = new byte[length];
		rawMessage.getBytes(start, remainingBytes, 0, length);
		return remainingBytes;
	}
	
	
	
	/**
	 * Fills a buffer that starts at 1024 bytes and doubles each round, capped at length, so a huge
	 * request allocates only about as much as the message holds. For length 3000 over a 1500-byte
	 * message, the first round reads 1024 bytes, the second grows to 2048 and reads 476, and the
	 * third grows to 3000 and reads 0. The loop then stops and the result is trimmed to 1500
	 * bytes. A zero length returns an empty array without touching the message.
	 */
	public byte[] getBytes(int start, int length) throws TransformException {
		if (length == 0) {
			return new byte[0];
		}
		
		final int MAX_BUFFER = 1024;
		byte[] allBytes = null;
		int totalRead = 0;
		
		while (totalRead < length) {
			
			
			int newBufferSize = allBytes == null ? MAX_BUFFER : allBytes.length * 2;
						
			allBytes = resize(allBytes, Math.min(newBufferSize, length));
			
			int toRead = Math.min(allBytes.length - totalRead, length - totalRead);
			
			
			// Reads only into the unfilled tail of the buffer, starting at the matching message
			// offset.
			int read = rawMessage.getBytes(start + totalRead, allBytes, totalRead, toRead);
			
			// A zero read means there is no more data, so the end is looked up and the partial
			// result is kept.
			if (read == 0) {
				resetEndIndex();
				break;
			}
			totalRead += read;
		}
		
		if (allBytes.length > totalRead) {
			allBytes = resize(allBytes, totalRead);
		}
		
		
		return allBytes;
	}


	/**
	 * A request that runs past the window is cut to end at endIndex, and the method returns 0 at
	 * once when nothing is left; for example, endIndex 100, startIndex 95 and length 10 reads 5
	 * bytes.
	 */
	public int getBytes(int startIndex, byte[] toRetBytes, int destLocation, int length) throws TransformException {
		if (!this.checkRemaining(startIndex, length)) {	
			length = this.endIndex - startIndex;
			if (length == 0) {
				return 0;
			}
		}
		
		int read = rawMessage.getBytes(startIndex, toRetBytes, destLocation, length);
		if (read <= 0) {
			resetEndIndex();
		}
		return read;
	}
	
	/**
	 * Serves both to grow and to trim, copying as many leading bytes as fit into the new size.
	 */
	private byte[] resize(byte[] allBytes, int newSize) {
		byte[] bytesRead = new byte[newSize];
		
		if (allBytes != null) {
			System.arraycopy(allBytes, 0, bytesRead, 0, Math.min(newSize, allBytes.length));
		}

		allBytes = bytesRead;
		return allBytes;
	}

	public int getStartIndex() {
		return startIndex;
	}
	
	public String getEncoding() {
		return encoding;
	}

	/**
	 * The sub-buffer reads the same message with the same encoding, and previousIndex stays an
	 * absolute offset.
	 */
	public CharBinaryInputBuffer subBuffer(int previousIndex, int length) {
		return new CharBinaryInputBufferRawMessageImpl(rawMessage, previousIndex, length,  encoding);
	}
	
	
	
	public FindDelimiterResult findDelimiter(RawMessage recordStr,String delimiter, char quoteChar, char releaseChar, int fromIndex, int endIndex  ) 
					throws TransformException , UnsupportedEncodingException{
		return findDelimiter(recordStr, delimiter, quoteChar, releaseChar, fromIndex, endIndex, encoding);
		
	}
	
	/**
	 * Returns the position of the first unescaped delimiter in [fromIndex, endIndex), together
	 * with the delimiter and its byte length, or null when none occurs before endIndex or the end
	 * of the data. Characters are turned into bytes with charsetName, which falls back to the
	 * buffer's encoding when null; a NUL release character turns release handling off.
	 */
	private FindDelimiterResult findDelimiter(RawMessage recordStr,String delimiter, char quoteChar, char releaseChar, int fromIndex, int endIndex, String charsetName  ) 
					throws TransformException , UnsupportedEncodingException{
		
		charsetName = getCharset(charsetName);
				
		// A quoted value at fromIndex is stepped over whole, so delimiters inside the quotes are
		// not found.
		int i= skipQuoteChar(recordStr, quoteChar,fromIndex, endIndex, charsetName);
		byte[] delimiterBytes = delimiter.getBytes(charsetName);
		boolean validReleaseChar = releaseChar != '\0';
		byte[] releaseByte = null;
		int releaseLength = 0;
		int releaseFirstByte = 0;
		if ( validReleaseChar) {
			releaseByte = String.valueOf(releaseChar).getBytes(charsetName);
			
			releaseLength = releaseByte.length;
			releaseFirstByte = Binary.getByteAt(releaseByte, 0);
		}
		
		int delimiterLength = delimiterBytes.length;
		int firstDelimChar = Binary.getByteAt(delimiterBytes, 0);
		
		for (; i < endIndex; i++) {
			int c = recordStr.getByte(i);
			if (c == -1) {
				break;
			}
			if ( validReleaseChar && c == releaseFirstByte && isRemainingBytesMatch(recordStr, i,  endIndex, releaseByte, 1, releaseLength)) {
				// Moves i to the last byte of the release character; if a delimiter follows, i
				// moves onto the delimiter's last byte so the loop's increment lands after it. For
				// example, with delimiter "," and release '?' on "a?,b,c", the "?," at 1 is
				// skipped and the result is position 4.
				i+=releaseLength -1; // Length includes the first release char byte processed above 
				// An escaped delimiter is skipped
				if (  i +1 < endIndex) {
					if (recordStr.getByte(i+1) == firstDelimChar) {
						if (isRemainingBytesMatch(recordStr, i+1,  endIndex, delimiterBytes, 1,  delimiterLength)) {
							i += delimiterLength;
							continue;
						}
					} 
				}
				// A release character not followed by the delimiter is skipped on its own, and the
				// next byte is examined normally.
				continue;
			}
			// Must check for delim 
			if (c == firstDelimChar) {
				if (isRemainingBytesMatch(recordStr, i,  endIndex, delimiterBytes, 1,  delimiterLength)) {
					return new FindDelimiterResult(i, delimiter, delimiterLength);
				}
			}
			
		}
		return null;
	}


	
	
	

	public FindDelimiterResult findDelimiter(RawMessage recordStr,String[] delimiters, char quoteChar, char releaseChar, int fromIndex, int endIndex ) 
			throws TransformException , UnsupportedEncodingException{
		return findDelimiter(recordStr, delimiters, quoteChar, releaseChar, fromIndex, endIndex, encoding);
	}
	

	/**
	 * Runs the same scan as the single-delimiter search, but at each position the delimiters are
	 * tried in array order and the first that matches wins. When one delimiter is a prefix of
	 * another, the longer one must come first to be found. The result names the delimiter string
	 * that matched.
	 */
	private FindDelimiterResult findDelimiter(RawMessage recordStr,String[] delimiters, char quoteChar, char releaseChar, int fromIndex, int endIndex, String charsetName ) 
					throws TransformException , UnsupportedEncodingException{
		
		charsetName = getCharset(charsetName);
		
		byte[][] delimitersBytes = new byte[delimiters.length][];
		for (int i = 0; i < delimiters.length; i++) {
			delimitersBytes[i] = delimiters[i].getBytes(charsetName);
		}
				
		int i= skipQuoteChar(recordStr, quoteChar,fromIndex, endIndex, charsetName);
		boolean validReleaseChar = releaseChar != '\0';
		
		byte[] releaseByte = null;
		int releaseLength = 0;
		int releaseFirstByte = 0;
		if ( validReleaseChar) {
			releaseByte = String.valueOf(releaseChar).getBytes(charsetName);
			releaseLength = releaseByte.length;
			releaseFirstByte = Binary.getByteAt(releaseByte, 0);
		}
		
		for (; i < endIndex; i++) {
			int c = recordStr.getByte(i);
			
			if (c == -1) {
				break;
			}
			
			if ( validReleaseChar && c == releaseFirstByte && isRemainingBytesMatch(recordStr, i,  endIndex, releaseByte, 1, releaseLength)) {
				i+=releaseLength -1; // Length includes the first release char byte processed above 
				// Check for all delimiters
				for (int j = 0; j < delimiters.length; j++) {
					byte[] delimiter = delimitersBytes[j];
					if (  i +1 < endIndex) {
						if (recordStr.getByte(i+1) == Binary.getByteAt(delimiter, 0)) {
							if (isRemainingBytesMatch(recordStr, i+1,  endIndex, delimiter, 1, delimiter.length)) {
								i += delimiter.length;
								break;
							}
						} 
					}
				}
				
				continue;
			}
			
			// Must check for delim 
			for (int j = 0; j < delimiters.length; j++) {	
				byte[] delimiter = delimitersBytes[j];
	
				if (c == Binary.getByteAt(delimiter, 0)) {
					if (isRemainingBytesMatch(recordStr, i,  endIndex, delimiter, 1, delimiter.length)) {
						return new FindDelimiterResult(i, delimiters[j], delimiter.length);
					}
				}
			}
		}
		return null;
	}

	public String getString(int fromIndex, int endIndex)  throws TransformException {
		return getString(fromIndex, endIndex, this.getEncoding());
	}
	
	/**
	 * Decodes the bytes from fromIndex up to endIndex, exclusive; if the data ends sooner, the
	 * text is shorter. A null encoding falls back to the buffer's own.
	 */
	public String getString(int fromIndex, int endIndex, String encoding)  throws TransformException {
		byte[] bytes = this.getBytes(fromIndex, endIndex - fromIndex);
		try {
			return new String(bytes, getCharset(encoding));
		} catch (UnsupportedEncodingException e) {
			throw createUnsupportedEncodingException(e);
		}
	}


	public int indexOf(String delimiter,int fromIndex) throws TransformException {
		
		// Sets the buffer's encoding on the shared message before delegating the search, and the
		// setting stays on the message after the call.
		rawMessage.setEncoding(encoding);
		int first = MessageFunctions.findFirst(rawMessage, delimiter, fromIndex);
		return first;
	}


	public FindDelimiterResult findDelimiter(String delimiter, char quoteChar, char releaseChar, int fromIndex, int endIndex) throws TransformException {
		try {
			return findDelimiter(rawMessage, delimiter, quoteChar, releaseChar, fromIndex, endIndex);
		} catch (UnsupportedEncodingException e) {
			throw createUnsupportedEncodingException(e);
		}
	}


	public FindDelimiterResult findDelimiter(String delimiter, char quoteChar, char releaseChar, int fromIndex, int endIndex, String encoding) throws TransformException {
		try {
			return findDelimiter(rawMessage, delimiter, quoteChar, releaseChar, fromIndex, endIndex, encoding);
		} catch (UnsupportedEncodingException e) {
			throw createUnsupportedEncodingException(e);
		}
	}

	public FindDelimiterResult findDelimiter(String[] delimiters, char quoteChar, char releaseChar, int fromIndex,
			int endIndex) throws TransformException {
		try {
			return findDelimiter(rawMessage, delimiters, quoteChar, releaseChar, fromIndex, endIndex);
		} catch (UnsupportedEncodingException e) {
			throw createUnsupportedEncodingException(e);
		}
	}


	public FindDelimiterResult findDelimiter(String[] delimiters, char quoteChar, char releaseChar, int fromIndex,
			int endIndex, String encoding) throws TransformException {
		try {
			return findDelimiter(rawMessage, delimiters, quoteChar, releaseChar, fromIndex, endIndex, encoding);
		} catch (UnsupportedEncodingException e) {
			throw createUnsupportedEncodingException(e);
		}	
	}

	/**
	 * Reads from currentIndex to the end of the window; with an unknown end, this is everything
	 * left in the message.
	 */
	public String getRest(int currentIndex) throws TransformException {
		return getString(currentIndex, endIndex);
	}

	/**
	 * Reads as many bytes as str takes in this buffer's encoding from currentIndex and compares
	 * the decoded text with str.
	 */
	public boolean isNext(String str, int currentIndex) throws TransformException {
		int byteLength;
		try {
			byteLength = str.getBytes(getCharset(getEncoding())).length;
		} catch (UnsupportedEncodingException e) {
			throw createUnsupportedEncodingException(e);
		}
		String substring = getString(currentIndex, currentIndex + byteLength);
		return str.equals(substring);
	}

	public int[] getLineOffsetAt(int index) {
		return new int[] {0, 0};
	}
	
	
	
	
	/**
	 * When the bytes at fromIndex are the quote character, returns the position just past the next
	 * quote character, so "\"a,b\",c" searched from 0 gives 5. Returns fromIndex unchanged when
	 * quoting is off (NUL), the range is empty or no quote starts there. Returns endIndex if no
	 * closing quote appears in range, and stops where the data ends.
	 */
	private int skipQuoteChar(RawMessage recordStr, char quoteChar, int fromIndex, int endIndex, String charset)
					throws TransformException, UnsupportedEncodingException {
    	
		if ( quoteChar == '\0' || fromIndex >= endIndex) {
			return fromIndex;
		}
		
		int nextByte = recordStr.getByte(fromIndex);
			
		byte[] quoteByte = String.valueOf(quoteChar).getBytes(charset);
		int quoteLength = quoteByte.length;
		int quoteFirstByte = Binary.getByteAt(quoteByte, 0);
		
		if (nextByte != quoteFirstByte) {
			return fromIndex;
		}
		
		if (!isRemainingBytesMatch(recordStr, fromIndex, endIndex,quoteByte, 1, quoteLength)) {
			return fromIndex;
		}

		// Here, has quote char - may be quoted string
		fromIndex = fromIndex + quoteLength;
		int i = fromIndex;
		for (; i < endIndex; i++) {	
			nextByte = recordStr.getByte(i);
			boolean isEnd = nextByte == -1;
			if (!isEnd) {	
				// Check to see if it is quote char
				
				if (nextByte != quoteFirstByte || !isRemainingBytesMatch(recordStr, i, endIndex, quoteByte, 1, quoteLength)) {
					continue;
				}
				
				i += quoteLength;
				// Reached end of the quoted string
			}
			return i;
		}
		
		return i;
	}
	
	
	/**
	 * Checks bytes[byteOffset..byteLength) against the message at the same offsets from fromIndex;
	 * callers pass byteOffset 1 because they have already matched the first byte. Returns false
	 * when the whole pattern would not fit before endIndex, and true at once for a one-byte
	 * pattern.
	 */
	private boolean isRemainingBytesMatch(RawMessage recordStr, long fromIndex, int endIndex, byte[] bytes, int byteOffset, int byteLength) throws TransformException {
		if (byteOffset >= byteLength) {
			return true;
		}
		
		if (byteLength > endIndex - fromIndex) {
			return false;
		}
		
		for (int i = byteOffset; i < byteLength; i++) {
			if (Binary.getByteAt(bytes, i) != recordStr.getByte(fromIndex + i)) {
				return false;
			}
		}
		return true;
	}
	
	private String getCharset(String charsetName) {
		return charsetName == null ? getEncoding() : charsetName;
	}
	
	/**
	 * Wraps an encoding failure as a TransformException with a formatted code and keeps the
	 * original exception as its detail.
	 */
	private TransformException createUnsupportedEncodingException(UnsupportedEncodingException e) {
		TransformException exception = TransformException.createFormatted("SRT593", e.getMessage());
		exception.setDetail(e);
		return exception;
	}
	
}
