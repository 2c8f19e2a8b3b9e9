/*
 * A checked exception, so CSV readers must declare or handle it; the second constructor keeps the
 * underlying cause.
 */
package com.ixnodor.transform.util.csv;

/**
 * Thrown when CSV text cannot be read or tokenized.
 */
public class CSVException extends Exception {

	public CSVException(String message) {
		super(message);
	}

	public CSVException(String message, Throwable cause) {
		super(message, cause);
	}
}
