/*
 * A checked exception carrying a message and the underlying cause of a failed management
 * operation.
 */
package com.ixnodor.transform.lang.management;

/**
 * Thrown when an MBean or a management agent cannot be registered, started or stopped.
 */
public class ManagementException extends Exception {

	public ManagementException(String message, Throwable cause) {
		super(message, cause);
	}
}
