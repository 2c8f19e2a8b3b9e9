/*
 * Parses one brace-delimited system sub-block such as "{TNG:AA}" into its tag and the offsets of
 * its content, splitting at the first colon. Parsing runs eagerly in the constructor.
 */
package com.ixnodor.transform.runtime.swift;

public class SystemFieldContent extends FieldContent {
    private String fieldTag;
    private int contentStart, contentEnd;

    SystemFieldContent(SwiftInput swiftInput, int startIndex, int endIndex)
        throws SwiftException {
        super(swiftInput, startIndex, endIndex);
        parseField();
    }
    /**
     * With startIndex 3 over "{TNG:AA}", the tag runs from 4 up to the colon at 7, giving "TNG",
     * and content starts at 8. The content end is one less than the end index, which is the
     * position of the closing curly. A missing colon raises SWT132.
     */
    void parseField() throws SwiftException {
        // opening curly
        int current = startIndex + 1;
        int colonIndex = swiftInput.findChar(':', current, endIndex);
        if (colonIndex == -1) {
            throw SwiftResource.createSwiftParseExceptionFormatted("SWT132");
        }
        fieldTag = getString(current, colonIndex - current);
        contentStart = colonIndex + 1;

        // ending curly.
        contentEnd = getEndIndex() - 1;
    }

    public int getContentStartOffset() {
    	return contentStart;
    }
    
    public int getContentEndOffset() {
    	return contentEnd;
    }

    public String getFieldTag() { return fieldTag; }



}
