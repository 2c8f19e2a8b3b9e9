/*
 * A transform exception for a remote runtime or device that cannot be reached.
 */
package com.ixnodor.transform.runtime;

/**
 * Raised when a remote runtime or a device cannot be reached.
 */
public class TransformCommunicationException extends TransformException {

    private static final long serialVersionUID = 1L;

    public TransformCommunicationException(String message) {
        super(message);
    }

}
