/*
 * Extends OutputWriter with one method per part of a batched message. Only the header, record and
 * trailer methods take data and a context; the start and end markers take no arguments, and
 * writeData runs once per record.
 */
package com.ixnodor.transform.runtime;

/**
 * Writes the parts of a batched message one at a time: message start, header, body start, each
 * record, body end, trailer, message end. Each call returns the text or bytes of its part.
 */
public interface BatchOutputWriter extends OutputWriter {

    Object writeStartMessage() throws TransformException;

    Object writeHeader(DataObject data, TransformContext cxt) throws TransformException;

    Object writeBodyStart() throws TransformException;

    Object writeData(DataObject data, TransformContext cxt) throws TransformException;

    Object writeBodyEnd() throws TransformException;

    Object writeTrailer(DataObject data, TransformContext cxt) throws TransformException;

    Object writeEndMessage() throws TransformException;

    void setExceptionHandler(ExceptionHandler exceptionHandler);
}
