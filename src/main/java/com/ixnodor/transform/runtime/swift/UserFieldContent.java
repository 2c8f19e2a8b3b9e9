package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.Parsing;

/**
 * One field of a user message text block, ":tag[option]:content", for example ":32A:" followed
 * by the value. The range starts at the leading colon and ends before the CR LF that precedes the
 * next field. The tag is numeric (20 for ":20:"); the option is the letter after it, a space when
 * there is none.
 */
public class UserFieldContent extends FieldContent {

    private int fieldID;
    private char option = ' ';
    private int contentStart;

    UserFieldContent(SwiftInput swiftInput, int startIndex, int endIndex) throws SwiftException {
        super(swiftInput, startIndex, endIndex);
        parseField();
    }

    /**
     * A field that does not start with ':', has no digits in its tag, or has no colon after the
     * tag raises SWT132.
     */
    private void parseField() throws SwiftException {
        if (startIndex >= endIndex || swiftInput.charAt(startIndex) != ':') {
            throw SwiftResource.createSwiftParseExceptionFormatted("SWT132");
        }
        int current = startIndex + 1;
        int id = 0;
        int digits = 0;
        while (current < endIndex && Character.isDigit(swiftInput.charAt(current))) {
            id = id * 10 + (swiftInput.charAt(current) - '0');
            digits++;
            current++;
        }
        if (digits == 0 || current >= endIndex) {
            throw SwiftResource.createSwiftParseExceptionFormatted("SWT132");
        }
        char c = swiftInput.charAt(current);
        if (c != ':') {
            option = c;
            current++;
        }
        if (current >= endIndex || swiftInput.charAt(current) != ':') {
            throw SwiftResource.createSwiftParseExceptionFormatted("SWT132");
        }
        fieldID = id;
        contentStart = current + 1;
    }

    public int getFieldID() {
        return fieldID;
    }

    public char getOption() {
        return option;
    }

    public String getFieldTag() {
        return Parsing.toString(fieldID);
    }

    public String getOptionStr() {
        return option == ' ' ? "" : String.valueOf(option);
    }

    public int getContentStartOffset() {
        return contentStart;
    }

    public int getContentEndOffset() {
        return endIndex;
    }
}
