package com.ixnodor.transform.runtime.simple;

import com.ixnodor.transform.runtime.VolanteServerException;

/**
 * The SimpleServer specific version of VolanteServerException
 */
public class SimpleServerException extends VolanteServerException {
	/**
	 * Constructs a SimpleServerException with no detail message.
	 */
	public SimpleServerException() {
		super();
	}

	/**
	 * Constructs a SimpleServerException with the specified detail message.
	 * @param s the detail message
	 */
	public SimpleServerException(String s) {
		super (s);
	}

	/**
	 * Keeps the cause, so wrapped naming, parser or license failures stay in the stack trace.
	 */
	public SimpleServerException(String s, Throwable e) {
		super (s, e);
	}

}
