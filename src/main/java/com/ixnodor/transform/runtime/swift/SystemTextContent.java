/*
 * Presents a system block "{n:...}" as a sequence of tagged sub-fields. readFields tokenizes the
 * block into TaggedFields, and the current, next and peek accessors delegate to that list's
 * cursor. readFields must run before any field accessor, because taggedFields stays null until
 * then.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.ExceptionHandler;

public class SystemTextContent extends TextContent {

    private TaggedFields taggedFields;
     
    public SystemTextContent(SwiftInput swiftInput, int startIndex, int endIndex, ExceptionHandler exceptionHandler) {
        super(swiftInput, startIndex, endIndex, exceptionHandler);
    }

    /**
     * The current field is the one most recently returned by nextField, so it is null before the
     * first call.
     */
    public FieldContent getCurrentField() {
        return getCurrentField0();
    }
    
    public String getFieldTagStr() {
        SystemFieldContent fieldContent = getCurrentField0();
        if (fieldContent != null) {
            return fieldContent.getFieldTag();
        }
        return null;
    }

    public String getFieldOptionStr() {
        return ""; // system fields carry no option letter
    }

    public String getFieldContentString() {
        SystemFieldContent fieldContent = getCurrentField0();
        if (fieldContent != null) {
            return fieldContent.getFullString();
        }
        return null;
    }

    /**
     * Compares against the tag of the field not yet consumed, without advancing the cursor.
     */
    public boolean isNextField(String tag) {
        return taggedFields.isNext(tag);
    }
    
    public boolean hasNextField() {
        return taggedFields.hasNext();
    }

    public String getNextFieldTagStr() {
        SystemFieldContent fieldContent = getNextField0();
        if (fieldContent != null) {
            return fieldContent.getFieldTag();
        }
        return null;
    }

    public FieldContent getNextField() {
        return getNextField0();
    }

    public SystemFieldContent getNextField0() {
        return taggedFields.peekNext();
    }

    public SystemFieldContent getCurrentField0() {
        return taggedFields.getCurrent();
    }

    public String getNextFieldOptionStr() {
        return ""; // system fields carry no option letter
    }

    public String getNextFieldContentString() {
        SystemFieldContent fieldContent = getNextField0();
        if (fieldContent != null) {
            return fieldContent.getFullString();
        }
        return null;
    }

    public FieldContent nextField() {
        return taggedFields.next();
    }

    /**
     * For a block starting at index 0, such as "{2:...}", content begins at index 3, and the end
     * offset excludes the closing curly.
     */
    public int getContentStartOffset() {
        // skip the "{n:" block prefix
        int len = startIndex + 2 + 1;
        return len;
    }
     
    public int getContentEndOffset() {
        return endIndex - 1;
    }

    public void readFields() throws SwiftException {
        // The tokenizer scans this block from getContentStartOffset to getContentEndOffset and
        // reports stray characters through the exception handler.
        TaggedFieldTokenizer taggedFieldTokenizer = new TaggedFieldTokenizer(this, getExceptionHandler());
        this.taggedFields = taggedFieldTokenizer.getTaggedFields();
    }

    public void setSpecialHandlingFor77E(boolean specialHandling) {
        // do nothing.
    }

}
