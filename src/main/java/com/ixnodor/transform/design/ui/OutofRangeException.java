package com.ixnodor.transform.design.ui;

/**
 * The <code>OutofRangeException</code> class supports exceptions caused due to an out of range source field in a group mapping.
 */
public class OutofRangeException extends Exception {

	/**
	 * Default constructor for the <code>OutofRangeException </code> class.
	 */
	public OutofRangeException() {
	}
	/**
	 * Constructor to initialize the exception class with a user defined message
	 * @param str the detail message
	 */
	public OutofRangeException(String str) {
		// Carries only a message, no cause.
		super(str);
	}
}
