/*
 * Writes an external object in one call and hands back the finished output.
 */
package com.ixnodor.transform.runtime;

/**
 * Writes an external object in one go and returns the output (a String, bytes...).
 */
public interface SimpleOutputWriter extends OutputWriter {

    Object write(ExternalObject externalObject, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException;
}
