package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformException;

/**
 * The text block of a SWIFT message, read as a list of fields walked with a cursor. Errors met
 * while the fields are read go to the exception handler.
 */
public abstract class TextContent extends SwiftFileContent {

    private ExceptionHandler exceptionHandler;

    public TextContent(SwiftInput swiftInput, int startIndex, int endIndex, ExceptionHandler exceptionHandler) {
        super(swiftInput, startIndex, endIndex);
        this.exceptionHandler = exceptionHandler;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    /**
     * Hands the exception to the handler; with no handler it is thrown. A handler that throws
     * another TransformException has it wrapped in a SwiftException.
     */
    protected void onException(SwiftException e) throws SwiftException {
        if (exceptionHandler == null) {
            throw e;
        }
        try {
            exceptionHandler.onException(e);
        } catch (SwiftException se) {
            throw se;
        } catch (TransformException te) {
            throw new SwiftException(te.getMessage(), te.getErrorCode(), te);
        }
    }

    public int getContentEndOffset() {
        return endIndex;
    }

    public abstract void readFields() throws SwiftException;

    public abstract FieldContent getCurrentField();

    public abstract String getFieldTagStr();

    public abstract String getFieldOptionStr();

    public abstract String getFieldContentString();

    public abstract boolean hasNextField();

    public abstract FieldContent getNextField();

    public abstract String getNextFieldTagStr();

    public abstract String getNextFieldOptionStr();

    public abstract String getNextFieldContentString();

    public abstract FieldContent nextField();
}
