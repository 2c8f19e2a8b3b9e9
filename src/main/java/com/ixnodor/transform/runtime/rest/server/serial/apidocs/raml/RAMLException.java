/*
 * Signals a RAML writing failure as an APIDocException that carries a message and no cause.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.raml;

import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.APIDocException;

/**
 * Thrown when a RAML API document can't be written from the REST service definitions.
 */
public class RAMLException extends APIDocException {

    public RAMLException(String message) {
        super(message);
    }
}
