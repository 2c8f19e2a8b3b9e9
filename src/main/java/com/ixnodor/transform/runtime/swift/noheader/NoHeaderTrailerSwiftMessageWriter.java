/*
 * Builds a SWIFT message writer whose start text, end text, header and trailer output are all
 * empty strings, so whatever it writes carries only the message text. The constructor stores the
 * message type it is given, and a separate setter takes a message-type string. Error handling
 * starts with the draconian handler and stays with it until setExceptionHandler is called.
 */
package com.ixnodor.transform.runtime.swift.noheader;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriter;

public class NoHeaderTrailerSwiftMessageWriter implements SwiftMessageWriter {
    private SwiftMessageType swiftMessageType;
    private String messageType;

    public NoHeaderTrailerSwiftMessageWriter(SwiftMessageType swiftMessageType) {
        this.swiftMessageType = swiftMessageType;
    }

    /**
     * Returns an empty string, so nothing is emitted before the text.
     */
    @Override
    public String startText() {
        return "";
    }

    @Override
    public String endText() {
        return "";
    }

    /**
     * Ignores the header object, whatever it holds, including null, and writes nothing for it.
     */
    @Override
    public String writeHeader(DataObject header, TransformContext cxt) throws TransformException {
        return "";
    }

    /**
     * Ignores the trailer the same way, so no closing block follows the text.
     */
    @Override
    public String writeTrailer(DataObject trailer, TransformContext cxt) throws TransformException {
        return "";
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Accepts any value, including null, and changes nothing.
     */
    public void fixOutputs(Object messageParts){
        // do nothing
    }

    /**
     * Package-visible and set to the draconian handler at construction, so getExceptionHandler
     * returns that handler until a setter call replaces it.
     */
    ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
}
