/*
 * Checked exception with a message and an optional cause for CSV reading and writing failures.
 */
package com.ixnodor.transform.design.serial.csv;

/**
 * Error while reading or writing design elements as CSV.
 */
public class CSVException extends Exception {

    public CSVException(String message) {
        super(message);
    }

    public CSVException(String message, Throwable cause) {
        super(message, cause);
    }
}
