/*
 * Base parser for system message text blocks. parseData binds a SystemTextContent, parses it
 * through parseTextBlock, and rewrites any SwiftException error code starting with T to V07 before
 * rethrowing. The missing-field helpers and the trailing-field check attach next-field information
 * to the exception before throwing it.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.TransformException;

public abstract class SystemMessageSwiftInputParser extends SwiftInputParser {

    /**
     * Set by parseData and returned by getTextContext, so it holds content only during or after a
     * parse.
     */
    protected transient SystemTextContent textContent = null;
    protected SystemMessageSwiftInputParser(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }
    
    protected void initTokenizer() {
        super.initTokenizer();
        // Strict format checking is switched off on the inherited tokenizer after the superclass
        // has set it up.
        tokenizer.setStrictFormatCheck(false);
    }

    protected TextContent getTextContext() {
        return textContent;
    }
    
    public DataObject parseData(TextContent textContent) throws TransformException {
        try {
            // The cast throws ClassCastException for any other TextContent subclass.
            this.textContent = (SystemTextContent) textContent;
            DataObject data = parseTextBlock();
            return data;
        }
        catch (SwiftException e) {
            fixSystemMessageErrorCode(e);
            throw e;
        }
    }

    /**
     * For example, T26 becomes V07, while a null code or one such as SWT240 is left unchanged.
     */
    private static void fixSystemMessageErrorCode(SwiftException e) {
        String errorCode = e.getErrorCode();
        // error codes starting with T are reported as V07
        if (errorCode != null && errorCode.startsWith("T")) {
            e.setErrorCode("V07");
        }
    }
    
    protected void missingSystemField(String name, String fieldTag) throws SwiftException {
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT240",
                new Object[]{name, fieldTag});
        updateExceptionInfoWithNextField(e);
        throw e;
    }
    
    /**
     * Reports the same SWT240 error as missingSystemField, with the group name and tag as
     * arguments.
     */
    protected void missingSystemGroup(String name, String fieldTag) throws SwiftException {
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT240",
                new Object[]{name, fieldTag});
        updateExceptionInfoWithNextField(e);
        throw e;
    }

    protected void missingSubField(DataObject obj, int index) throws FieldNotFoundException, SwiftParseException {
        String parentSectionName = obj.getParentSection() != null ? obj.getParentSection().getName() : null;
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT241",
                new Object[]{parentSectionName, obj.getFieldName(index)});
        updateExceptionInfoWithNextField(e);
        throw e;
    }

    /**
     * Runs after the expected fields have been consumed; any field still unread is reported as
     * SWT150 with its tag.
     */
    protected void checkAndReportFieldEndProblems() throws SwiftException {
        if (textContent.hasNextField()) {
            SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT150", textContent.getNextFieldTagStr());
            updateExceptionInfoWithNextField(e);
            throw e;
        }
    }
    

}
