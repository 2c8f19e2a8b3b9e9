/*
 * Base for parsers that walk a message held in a SwiftInputImpl. parseMessage stores the input and
 * the exception handler, then hands control to the subclass's readBlocks starting at offset 0. The
 * report helpers build a SwiftParseException from a message id and stamp it with the line and line
 * offset of a character offset. All but one pass the exception to the handler through onException,
 * and the handler decides whether parsing goes on or the exception is rethrown. The helpers read
 * swiftInput and the handler, so they can only be used once parseMessage has run.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.StringUtils;

public abstract class AbstractSwiftMessageParser implements SwiftMessageParser {
    
    public TextContent getTextContent() {
        return textContent;
    }
    
    /**
     * Relies on a subclass having assigned textContent, since this class never sets it.
     */
    public void initTextContent() throws SwiftException {
        getTextContent().readFields();
    }
    
    /**
     * Final, so every parse stores its input and handler before readBlocks runs; the helpers below
     * depend on both.
     */
    public final void parseMessage(SwiftInputImpl swiftInput
                                    , ExceptionHandler exceptionHandler) throws SwiftException
    {
        this.swiftInput = swiftInput;
        this.exceptionHandler = exceptionHandler;
        readBlocks(0);
    }
    
    public boolean isSaveLocationInfo() {
        return saveLocationInfo;
    }
    
    public void setSaveLocationInfo(boolean saveLocationInfo) {
        this.saveLocationInfo = saveLocationInfo;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
    
    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }
    
    protected abstract void readBlocks(int nextOffset) throws SwiftException;

    
    /**
     * Reports a non-fatal error through the handler when parsing stopped short of or past the
     * input's end. For example, with an end index of 120 and nextOffset 118, the error is reported
     * at offset 118.
     */
    protected void assertCompleted(int nextOffset) throws SwiftException {
        if (swiftInput.getEndIndex() != nextOffset) {
            throwParseExceptionFormatted("SWT170", nextOffset);
        }
    }
    
    protected void throwFatalParseExceptionFormatted(String messageId, int offset) throws SwiftException {
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted(messageId);
        e.setLine(swiftInput.getLine(offset), swiftInput.getLineOffset(offset));
        // Unlike the other helpers, this one is thrown straight to the caller with cascading
        // turned off, instead of going to the handler.
        e.setCascadable(false);
        throw e;
    }
    
    protected void throwParseExceptionFormatted(String messageId, int offset) throws SwiftException {
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted(messageId);
        e.setLine(swiftInput.getLine(offset), swiftInput.getLineOffset(offset));
        onException(e);
    }
    
    /**
     * Builds the exception with message arguments but binds no field to it, and sets no severity.
     */
    protected void throwParseExceptionFormatted(String messageId, DataObject dataObject, int offset, Object[] args) throws SwiftException {
        SwiftException e = prepareException(messageId, args, offset);
        onException(e);
    }
    
    /**
     * Binds the field only when a data object is given. The exception is marked fatal but still
     * goes to the handler, which may choose to continue.
     */
    void throwFatalParseExceptionFormatted(String messageId, DataObject dataObject, int fieldIndex, int offset, Object[] args) throws SwiftException {
        SwiftException e = prepareException(messageId, args, offset);
        if (dataObject != null) {
            e.setField(dataObject, fieldIndex, null);
        }
        e.setSeverity("fatal");
        onException(e);
    }
    
    protected void throwParseExceptionFormatted(String messageId, DataObject dataObject, int fieldIndex, int offset, Object[] args) throws SwiftException {
        SwiftException e = prepareException(messageId, args, offset);
        if (dataObject != null) {
            e.setField(dataObject, fieldIndex, null);
        }
        e.setSeverity("error");
        onException(e);
    }
    
    /**
     * If the handler swallows the exception, parsing continues. A TransformException it throws is
     * rethrown as a SwiftException, so callers only deal with that type.
     */
    protected void onException(SwiftException e) throws SwiftException {
        try {
            exceptionHandler.onException(e);
        }
        catch (TransformException ex) {
            throw (SwiftException) ex;
        }
    }
    
    private SwiftException prepareException(String messageId, Object[] args, int offset) {
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted(messageId, args);
        e.setLine(swiftInput.getLine(offset), swiftInput.getLineOffset(offset));
        return e;
    }
    
    public final SwiftInput getSwiftInput() {
        return swiftInput;
    }

    /**
     * An empty expected type accepts every value. For user messages whose expected type starts
     * with "n", only the characters after the first are compared. For example, expected "n03"
     * accepts "103", because "03" equals "03". Otherwise the match must be exact.
     */
    protected boolean isCorrectMessageType(boolean userMessage, String value)
    {
        if (!StringUtils.isEmpty(messageType)) {
            if (userMessage && messageType.startsWith("n")) {
                if (!value.substring(1).equals(messageType.substring(1))) {
                    return false;
                }
            } else if (!messageType.equals(value)) {
                return false;
            }
        }
        return true;
    }

    protected SwiftInputImpl swiftInput;
    protected TextContent textContent;
    private   ExceptionHandler exceptionHandler;
    protected boolean saveLocationInfo;
    /**
     * Empty by default, which turns the message type check in isCorrectMessageType off.
     */
    protected String messageType = "";
}
