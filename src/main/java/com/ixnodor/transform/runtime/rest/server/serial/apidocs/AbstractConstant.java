/*
 * Shared lists of media types that the API document writers offer for bodies and forms.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

/**
 * Constants shared by the API document writers (Swagger, RAML): the content types that a message
 * body and a form are offered in. Holds constants only.
 */
public abstract class AbstractConstant {

    /**
     * Protected so that subclasses such as RAMLConstant can call it; being abstract, this class is
     * never built itself.
     */
    protected AbstractConstant() {
    }

    /** Content types that a body holding a message is offered in. */
    public static final String[] BODY_CONTENT_TYPES = { "application/json", "application/xml", "text/xml", "text/json" };

    /** Content types that form parameters are sent in. */
    public static final String[] FORM_CONTENT_TYPES = { "application/x-www-form-urlencoded", "multipart/form-data",
            "multipart/mixed" };
}
