package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Writes the framing of one SWIFT message around its fields: the header blocks, the start and
 * end of the text block, and the trailer. Each header and trailer form has its own writer.
 */
public interface SwiftMessageWriter {

    String startText();

    String endText();

    String writeHeader(DataObject header, TransformContext cxt) throws TransformException;

    String writeTrailer(DataObject trailer, TransformContext cxt) throws TransformException;

    void setExceptionHandler(ExceptionHandler exceptionHandler);

    void setMessageType(String messageType);

    /**
     * Adjusts the written parts once the whole message is known, for example a length or
     * checksum that the header or trailer carries.
     */
    void fixOutputs(Object messageParts);
}
