/*
 * Parses the text between startIndex and endIndex into a list of UserFieldContent objects, split
 * at each "\r\n:" delimiter, and exposes them through a forward-only cursor. readFields (or
 * putBack) must run first, since it fills fields and primes nextField. nextField() then moves that
 * look-ahead into currentField, and the getters on both report the tag, option and text of the two
 * fields. getRestOfFields and getCopyOfFields consume everything from the look-ahead field to the
 * end of the block in one step, leaving the cursor exhausted.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;

import java.util.ArrayList;
import java.util.List;

public class UserTextContent extends TextContent {
	public static final String textblockStart = "{4:\r\n";
	/**
	 * Field boundary marker: a field's end index is the position of the "\r\n", so skipping two
	 * characters lands the next field's start on the ':'.
	 */
	public static final String fieldDelimiter = "\r\n:";
	public static final String lastFieldDelimiter = "\r\n-}";

	/**
	 * Raw list of UserFieldContent in input order; it is null until readFields runs.
	 */
	List fields;
	/**
	 * Index in fields of the look-ahead field; it equals fields.size() once the cursor is
	 * exhausted.
	 */
	int currentFieldIndex = 0;
	UserFieldContent nextField;
	UserFieldContent currentField;
	
	public UserTextContent(SwiftInput swiftInput, int startIndex, int endIndex, final ExceptionHandler exceptionHandler) {
		super(swiftInput, startIndex, endIndex, exceptionHandler);
	}

    public boolean isFieldId(int id) {
        return currentField != null && currentField.getFieldID() == id; 
    }
    
	public boolean isFieldOption(char optionLetter) {
        return currentField != null && currentField.getOption() == optionLetter; 
	}
	
	/**
	 * Returns ' ' when there is no current field, unlike getNextFieldOption, which returns
	 * Character.MAX_VALUE when there is no next field.
	 */
	public char getFieldOption() {
		return currentField != null ? currentField.getOption() : ' ';
	}

	public int getFieldId() {
		return currentField != null ? currentField.getFieldID() : 0;
	}
	
	public String getFieldTagOptionsStr() {
		if (currentField != null) {
			return getFieldTagStr() + getFieldOptionStr();
		} else {
			return "";
		}
	}

	public String getFieldTagStr() {
		if (currentField != null) {
			return Parsing.toString(currentField.getFieldID());
		} else {
			return "";
		}
	}
	
	public String getFieldOptionStr() {
		if (currentField != null) {
			return currentField.getOptionStr();
		} else {
			return "";
		}
	}

	public String getFieldContentString() {
		if (currentField != null) {
			return currentField.getFullString();
		} else {
			return "";
		}
	}
	
	public FieldContent getCurrentField() {
		return currentField;
	}

	/**
	 * Skips the three leading characters of the block start ("{4:") and drops the final character;
	 * with startIndex 10 and endIndex 50 this reads 36 characters from offset 13.
	 */
	public String getContent() {
		int currentStartIndex = startIndex + 3;
		return getString(currentStartIndex, endIndex - 1 - currentStartIndex);
	}

	public int getContentStartOffset() {
		return startIndex + 3;
	}
	
	public boolean isNextFieldId(int id) {
		return nextField != null && nextField.getFieldID() == id;
	}
	
	public int getNextFieldId() {
		return nextField != null ? nextField.getFieldID() : 0; 
	}
	
	public char getNextFieldOption() {
		if (nextField != null) {
			return nextField.getOption();
		} else {
			return Character.MAX_VALUE;
		}
	}
	
	public String getNextFieldContentString() {
		if (nextField != null) {
			return nextField.getFullString();
		} else {
			return "";
		}
	}
	
	public String getNextFieldTagOptionStr() {
		if (nextField != null) {
			return getNextFieldTagStr() + getNextFieldOptionStr();
		} else {
			return "";
		}
	}

	public String getNextFieldTagStr() {
		if (nextField != null) {
			return Parsing.toString(nextField.getFieldID());
		} else {
			return "";
		}
	}
	
	public String getNextFieldOptionStr() {
		if (nextField != null) {
			return nextField.getOptionStr();
		} else {
			return "";
		}
	}
	
	public FieldContent getNextField(){
		return nextField;
	}
	
	public boolean hasNextField() {
		return nextField != null;
	}
	
	public boolean isNextFieldOption(char option) {
		return nextField != null && nextField.getOption() == option; 
	}
	
	/**
	 * Shifts the look-ahead into currentField and advances the index, capped at fields.size(). At
	 * the end, currentField becomes null and nextField stays null.
	 */
	public FieldContent nextField() {
		currentField = nextField;
		if (currentFieldIndex < fields.size()) {
			currentFieldIndex++;
		}
		updateNextField();
		return currentField;
	}

	private void updateNextField() {
		if (currentFieldIndex < fields.size()) {
			nextField = (UserFieldContent) fields.get(currentFieldIndex);
		} else {
			nextField = null;
		}
	}

	/**
	 * The line number is taken before getRestOfFields runs, because that call clears the
	 * look-ahead field whose start index it needs; verifier problems go to this block's exception
	 * handler.
	 */
	public String getCopyOfFields(String messageType, String version) throws TransformException {
		FieldContent nextField = getNextField();
		if (nextField == null) {
			return null;	
		}
		int startLine = getLine(nextField.getStartIndex());
		String copiedFields = getRestOfFields();
		CopyOfFieldsVerifier copyOfFieldsVerifier = new CopyOfFieldsVerifier();
		copyOfFieldsVerifier.verifyCopyOfFields(messageType, version, copiedFields, startLine, getExceptionHandler());
		return copiedFields;
	}
	
	/**
	 * Returns the raw text from the look-ahead field's start up to endIndex. It then marks every
	 * field as consumed, so hasNextField becomes false while currentField is left as it was.
	 */
	public String getRestOfFields() {
		FieldContent nextField = getNextField();
		if (nextField == null) {
			return null;	
		}
		String restOfFields = getString(nextField.getStartIndex(), endIndex - nextField.getStartIndex());
		currentFieldIndex = fields.size();
		this.nextField = null;
		return restOfFields;
	}

	public List getFields() {
		return fields;
	}
	
	/**
	 * Starts a fresh list each time, so calling this again discards earlier parse results.
	 */
	public void readFields() throws SwiftException {
		fields = new ArrayList();
		if (!swiftInput.isSequenceMatch(startIndex, textblockStart)) {
			
		}
		readFieldsFrom(startIndex);
	}
	
	/**
	 * Appends the fields parsed from the given index without clearing the list or resetting the
	 * index. If the cursor was exhausted, the first re-read field becomes the new look-ahead.
	 */
	public void putBack(int previousFieldEndIndex) throws SwiftException {
		readFieldsFrom(previousFieldEndIndex);
	}
	
	/**
	 * Appends one UserFieldContent per delimited span, then refreshes the look-ahead from
	 * currentFieldIndex.
	 */
	private void readFieldsFrom(int previousFieldEndIndex) throws SwiftException {
		boolean lastField = false;
		int fieldStartIndex = previousFieldEndIndex;
		while (!lastField) {
			int fieldEndIndex = findFieldStart(fieldStartIndex);
			if (fieldEndIndex == -1) {
				fieldEndIndex = endIndex;
				lastField = true;
				// When no delimiter is found and nothing is left before endIndex, no field is
				// created.
				if (fieldStartIndex >= fieldEndIndex) {
					continue;
				}
			}
			try {
				UserFieldContent fieldContent = new UserFieldContent(swiftInput, fieldStartIndex, fieldEndIndex);
				// A 77E field is widened to run to endIndex, so any later delimiters become part
				// of its text.
				if (fieldContent.getFieldID() == 77 && fieldContent.getOption() == 'E') {
					fieldEndIndex = endIndex;
					fieldContent = new UserFieldContent(swiftInput, fieldStartIndex, fieldEndIndex);
				}
				fields.add(fieldContent);
			} catch (SwiftException e) { 
				// a preceding field 77T absorbs the unparsable content
				boolean exceptionHandled = false;
				// Widening the previous 77T field to the failed span's end replaces it in place at
				// the same list position.
				int lastIndex = fields.size();
				if (lastIndex > 0) {
					UserFieldContent lastSwiftField = (UserFieldContent) fields.get(lastIndex - 1); 
					if (lastSwiftField.getFieldID() == 77 && lastSwiftField.getOption() == 'T') {
						lastSwiftField = new UserFieldContent(swiftInput, lastSwiftField.getStartIndex(), fieldEndIndex);
						fields.remove(lastIndex - 1);
						fields.add(lastSwiftField);
						exceptionHandled = true;
					}
				} 
				if (!exceptionHandled) {
					onException(e);	
				}
			}
			fieldStartIndex = fieldEndIndex + 2;
		}
		updateNextField();
	}

	final int findFieldStart(int fieldStartIndex) {
		try {
			return swiftInput.findCharSequence(fieldStartIndex, endIndex, fieldDelimiter);
		} catch (Exception e) { // search failed: fall back to the given start
			return fieldStartIndex;
		}
	}
	
	/**
	 * Searches the block for the "\r\n-}" terminator rather than a field delimiter.
	 */
	protected int findFieldEnd(int fieldStartIndex){
		return swiftInput.findCharSequence(fieldStartIndex, endIndex, lastFieldDelimiter);
	}

}
