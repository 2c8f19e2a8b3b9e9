/*
 * A checked exception that carries only a message.
 */
package com.ixnodor.transform.lang;

/**
 * Thrown when a text cannot be converted to the value it should stand for.
 */
public class IllegalValueException extends Exception {

	public IllegalValueException(String message) {
		super(message);
	}
}
