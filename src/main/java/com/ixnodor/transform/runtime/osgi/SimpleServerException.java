/*
 * Adds no state or behaviour of its own; it only passes the message and cause up.
 */
package com.ixnodor.transform.runtime.osgi;

/**
 * The OSGi runtime's form of the simple server's exception, so that both runtimes report their
 * start-up failures alike.
 */
public class SimpleServerException extends com.ixnodor.transform.runtime.simple.SimpleServerException {

	public SimpleServerException(String s, Throwable e) {
		super(s, e);
	}
}
