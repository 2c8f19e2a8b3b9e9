/*
 * Adds to the simple writer a variant that appends output into a caller's raw message.
 */
package com.ixnodor.transform.runtime;

/**
 * A simple output writer that can also write into a given raw message.
 */
public interface SimpleOutputWriter2 extends SimpleOutputWriter {

    void write(ExternalObject externalObject, RawMessage rawMessage, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException;
}
