/*
 * Unchecked exception whose message is the given name.
 */
package com.ixnodor.transform.design.codegen;

public class UnrecognizedTypeException extends IllegalArgumentException {
    public UnrecognizedTypeException(String name) {
        super(name);
    }
}
