/*
 * Checked exception for serialization failures; the two-argument form joins the cause's class
 * name, the message and the cause's message.
 */
package com.ixnodor.transform.design.serial;

/**
 * Custom Exceptions. Extended from java.lang.Exception.

 */

public class SerialException extends Exception {

	public SerialException(String message) {
		super(message);
	}
	
	public SerialException(String message, Throwable e)
	{
		super(e.getClass().getName() + ":" + message + " " + e.getMessage(), e);
	}

	public SerialException(Throwable e) {
		super(e.getMessage());
	}
}
