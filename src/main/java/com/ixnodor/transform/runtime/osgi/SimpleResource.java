/*
 * Reuses the simple server's message texts and wraps them in the OSGi runtime's exception type.
 */
package com.ixnodor.transform.runtime.osgi;

/**
 * The OSGi runtime's messages: the simple server's, by the same message ids, with its own
 * exception type for start-up failures.
 */
public class SimpleResource extends com.ixnodor.transform.runtime.simple.SimpleResource {

	public static SimpleServerException createSimpleExceptionFormatted(String messageId, Throwable cause) {
		// Looks the id up against the parent class, so both runtimes share one set of texts.
		String message = getMessage(com.ixnodor.transform.runtime.simple.SimpleResource.class, messageId);
		return new SimpleServerException(message, cause);
	}
}
