/*
 * Parses messages out of one input and passes each to the handler as soon as it is parsed; the
 * exception handler passed in decides how errors within the batch are treated.
 */
package com.ixnodor.transform.runtime;

/**
 * Parses an input of many messages, handing each to a MessageHandler as soon as it is parsed.
 */
public interface BatchParser {

    void parseBatch(InputSource is, MessageHandler messageHandler, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException;

    /** Parses with the draconian exception handler: the first error ends the batch. */
    void parseBatch(InputSource is, MessageHandler messageHandler, TransformContext cxt) throws TransformException;
}
