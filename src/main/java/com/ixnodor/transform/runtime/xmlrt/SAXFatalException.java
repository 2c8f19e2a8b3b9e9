/*
 * A SAXException subtype built from a message, a wrapped exception, or both, each passed straight
 * to the matching superclass constructor.
 */
package com.ixnodor.transform.runtime.xmlrt;

import org.xml.sax.SAXException;

public class SAXFatalException extends SAXException {
    public SAXFatalException(Exception e) {
        super(e);
    }

    public SAXFatalException(String message) {
        super(message);
    }

    public SAXFatalException(String message, Exception e) {
        super(message, e);
    }

}
