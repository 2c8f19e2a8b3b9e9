/*
 * Error raised when Swagger schema export fails, built from a message and optionally from the
 * underlying cause.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

import com.ixnodor.transform.runtime.TransformException;

/**
 * 
 * This is the Swagger specific exception.
 * 
 * 
 */

public class SwaggerException extends TransformException {

	public SwaggerException(String s) {
		super(s);
	}

	public SwaggerException(String message, Throwable cause) {
		super(message, cause);
	}

}
