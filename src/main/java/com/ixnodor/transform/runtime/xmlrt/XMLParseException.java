package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;

/**
 * An exception encountered while parsing a XML document.
 */
public class XMLParseException extends TransformException {
    public XMLParseException(String msg) {
        super(msg);
    }


    public XMLParseException(String msg, Exception e) {
        super(msg, e);
    }


    /**
     * The error code is set after construction, on top of the message.
     */
    public XMLParseException(String msg, String errCode) {
        super(msg);
        super.setErrorCode(errCode);
    }


    /**
     * Receives the SAX column number. It is kept as a text context property, not as an int.
     */
    public void setOffset(int column) {
        // stored under the "column" property
        super.setContextProperty("column", Parsing.toString(column));
    }


    public void setLineNumber(int lineNumber) {
        // stored under the "line" property
        super.setContextProperty("line", Parsing.toString(lineNumber));
    }

}
