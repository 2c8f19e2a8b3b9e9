/*
 * Signals a Swagger writing failure as an APIDocException that carries a message and no cause.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger;

import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.APIDocException;

/**
 * Thrown when a Swagger API document can't be written from the REST service definitions.
 */
public class SwaggerException extends APIDocException {

    public SwaggerException(String message) {
        super(message);
    }
}
