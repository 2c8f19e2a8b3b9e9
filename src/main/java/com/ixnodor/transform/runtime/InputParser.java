/*
 * parse returns one ExternalObject and parseBatch returns an array; both read from an InputSource
 * within a TransformContext.
 */
package com.ixnodor.transform.runtime;

/**
 * Parses the input of an external message into its ExternalObject, one message or a batch of
 * them.
 */
public interface InputParser {

    ExternalObject parse(InputSource is, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException;

    /**
     * Unlike parse, no handler is passed here, so set one with setErrorHandler first.
     */
    ExternalObject[] parseBatch(InputSource is, TransformContext cxt) throws TransformException;

    /** Errors met in a batch go to this handler, and the parse goes on with the next message. */
    void setErrorHandler(TransformErrorHandler errorHandler);
}
