package com.ixnodor.transform.runtime.charset;

import com.ixnodor.transform.runtime.CharBinaryInputBuffer;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles decoding a byte stream to a String using a Charset.
 * In it is intended to be used in a single threaded enviroment as it modifies byteBuffer and charBuffer
 * attributes of the class.
 * There is no synchronization defined for the attributes.
 * 
 */

public class CharsetHandler {
	
	/**
	 * Details, including the shared decoder, are built once per charset name and reused.
	 */
	private Map<String, CharsetDetails> charsetDetailsMap = new HashMap<String, CharsetDetails>();
		
	/*
	 * Byte array to be used to read bytes from the input buffer
	 */
	private final byte[] byteArray = new byte[BB_MAX_SIZE];
		
	/**
	 * byteBuffer to hold bytes to be decoded
	 */
	private final ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
	
	/*
	 * Array to hold decoded chars not to instantiate for each call
	 */
	private final char[] charArray =  new char[CB_MAX_SIZE];
	
	/**
	 * charBuffer used to hold decoded characters for given outputCharLength
	 * not to instantiate for each call
	 */
	private final CharBuffer charBuffer = CharBuffer.wrap(charArray);
	
	/*
	 * Size of the reusable byte buffer.
	 */
	private static final int BB_MAX_SIZE = 512;
	
	/*
	 * Size of the reusable char buffer.
	 */
	private static final int CB_MAX_SIZE = BB_MAX_SIZE;
	
	
	/**
	 * Decodes outputCharLength chars from the inputBuffer starting at the startPos using the Charset's decoder.
	 * 
	 * 
	 * @param inputBuffer
	 * @param startPos
	 * @param outputCharLength
	 * @param charsetName
	 * @return CharsetDecoderResult
	 * @throws TransformException
	 */
	public CharsetDecoderResult decode(CharBinaryInputBuffer inputBuffer, int startPos, int outputCharLength, String charsetName) throws TransformException {
		// The cast selects the private Object overload instead of calling this method again.
		return decode((Object)inputBuffer, startPos, outputCharLength, charsetName);
	}
	
	public CharsetDecoderResult decode(RawMessage inputBuffer, int startPos, int outputCharLength, String charsetName) throws TransformException {
		return decode((Object)inputBuffer, startPos, outputCharLength, charsetName);
	}
	
	
	/**
	 * Reads bytes into byteBuffer and decodes them until outputCharLength
	 * chars are decoded or the input ends.
	 */
	private CharsetDecoderResult decode(Object inputBuffer, int startPos, int outputCharLength, String charsetName) throws TransformException  {
		try {
			CharsetDetails charsetDetails = getCharsetDetails(charsetName); 
			CharsetDecoder decoder = charsetDetails.getCharsetDecoder();
			int avgBytesPerChar = charsetDetails.getAvgBytesPerChar();
			// Limit 0 marks the buffer empty; the first end-of-input check relies on it.
			rewindByteBuffer();
			CharBuffer chBuffer = getCharBuffer(outputCharLength);			
			// A first read of outputCharLength bytes, multiplied by the average for fixed
			// multi-byte charsets, capped at 512. E.g. 300 chars at 2 bytes gives 600, capped to
			// 512.
			int numOfBytesToRead = getBytesToBeRead(outputCharLength, charsetDetails, avgBytesPerChar);
			boolean endOfInput = false;
			int totalBytesRead = 0;
			int offset = 0;
			while (true) {
            	int bytesRead = readBytes(inputBuffer, startPos, numOfBytesToRead, offset);
      		
          		// With nothing pending, stop. Otherwise make one final decode with endOfInput set
          		// so trailing bytes are flushed.
          		if(bytesRead <= 0) {
          			if(!byteBuffer.hasRemaining()) {
          				break;    				
          			}
          			endOfInput = true;
          		}
          		else {
          			byteBuffer.limit(offset+bytesRead);
          		}
          		
          		if(decode(charsetDetails, decoder, chBuffer, outputCharLength, endOfInput)) {
          			break;
          		}     		
    		
          		// Set position and limit for next byteBuffer.
          		startPos += bytesRead;
          		// Later reads fetch only the average bytes per char, so reading stops near where
          		// the requested chars end.
          		numOfBytesToRead = avgBytesPerChar;
          		offset = byteBuffer.limit();
          		// When the next read won't fit, decoded bytes are added to the total and pending
          		// bytes move to the front. Position and limit are then set so the next read
          		// appends after them.
          		if((offset + numOfBytesToRead) > BB_MAX_SIZE) { // Compact byteBuffer.
          			totalBytesRead += byteBuffer.position();          
          			byteBuffer.compact();
          			offset = byteBuffer.position();
          			byteBuffer.position(0);
          			byteBuffer.limit(offset);          		
          		} 
      		} // End of while
			// Bytes read but not yet decoded are not counted as consumed.
			totalBytesRead += byteBuffer.position();
			return createResult(chBuffer, totalBytesRead);  		
		}
		catch(UnsupportedCharsetException e) {
			throw createUnsupportedEncodingException(e);
		}
		catch(CharacterCodingException c) {
			throw new TransformException(c.getClass().getName() + " : "+ c.getMessage(), c);
		}
	}
		
	private boolean decode(CharsetDetails charsetDetails, CharsetDecoder charsetDecoder, CharBuffer charBuffer, int outputCharLength, boolean endOfInput) throws CharacterCodingException{

		CoderResult result = charsetDecoder.decode(byteBuffer, charBuffer, endOfInput);
		
		// With the overflow check off, reaching the requested count or end of input always stops
		// the loop.
		if (charBuffer.position() == outputCharLength || endOfInput) { // Decoded requested number of chars, of it is end of input OR continue reading bytes.
			// If it is not in end of input then there can be extra bytes at the buffer to continue decoding in next iteration.
			return (charsetDetails.shouldCheckForOverFlow() && result.isUnderflow() && endOfInput == false) ? false : true; 
		}
		
		// Underflow only means more bytes are needed. Any other result becomes a
		// CharacterCodingException.
		if (!result.isUnderflow()) {
			result.throwException();
		} 

		return false;
		
	}
	
	private int getBytesToBeRead(int outputCharLength,CharsetDetails charsetDetails, int avgBytesPerChar) {
			int numOfBytesToRead = outputCharLength;
			if (charsetDetails.isFixedMultiByte()) {
				numOfBytesToRead = outputCharLength * avgBytesPerChar;
			}
			return Math.min(numOfBytesToRead, BB_MAX_SIZE);		
	}
	
	private int readBytes(Object inputBuffer, int startPos, int numOfBytesToRead,
			int offset) throws TransformException {
		if(inputBuffer instanceof CharBinaryInputBuffer){
			return ((CharBinaryInputBuffer)inputBuffer).getBytes(startPos, byteArray, offset, numOfBytesToRead);
		} else {
			return ((RawMessage)inputBuffer).getBytes(startPos, byteArray, offset, numOfBytesToRead);
		}
	}
	
	private CharsetDecoderResult createResult(CharBuffer charBuffer, int totalBytesRead) {
		String decodedString = null;
		char[] array = charBuffer == this.charBuffer ? charArray :charBuffer.array();
		// The String copies the chars, so the shared array can be reused by the next call.
		decodedString =  new String(array, 0, charBuffer.position());
		return new CharsetDecoderResult(decodedString, totalBytesRead);
	}
	
	private CharBuffer getCharBuffer(int outputCharLength) {
		CharBuffer chBuffer = null;
		// Use this.charBuffer only when outputchar length is less than pre-allocated size
		if(outputCharLength > charBuffer.capacity()){ 
			chBuffer = CharBuffer.allocate(outputCharLength);
		}
		else {
			chBuffer = charBuffer;
			chBuffer.rewind();
			chBuffer.limit(outputCharLength);		
		}
		return chBuffer;
	}
	
	private void rewindByteBuffer() {
		byteBuffer.rewind();
		byteBuffer.limit(0);
	}
		
	private CharsetDetails getCharsetDetails(String charsetName)
			throws TransformException {
		// An unsupported name is never stored, so each later call fails again with SRT593.
		if (charsetDetailsMap.containsKey(charsetName)) {
			return charsetDetailsMap.get(charsetName);
		}
		try {
			CharsetDetails charsetDetails = new CharsetDetails(charsetName);
			charsetDetailsMap.put(charsetName, charsetDetails);
			return charsetDetails;
		} catch (UnsupportedCharsetException e) {
			throw createUnsupportedEncodingException(e);
		}
	}

	
	public Charset getCharset(String charsetName) throws TransformException {		
		return getCharsetDetails(charsetName).getCharset();	
	}
	/**
	 * Creates the TransformException when the UnsupportedCharsetException has occurred.
	 * 
	 * @param e the UnsupportedCharsetException.
	 * @return the TransformException.
	 */
	private TransformException createUnsupportedEncodingException(UnsupportedCharsetException e) {
		TransformException te = TransformException.createFormatted("SRT593", e.getCharsetName());
		te.setDetail(e);
		return te;
	}
}
