/*
 * Runs rules on a data object and passes each failure to the exception handler.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * A set of validation rules run on a message object; each rule that fails is reported to the
 * exception handler, which decides whether to stop.
 */
public interface Validator {

    void validate(DataObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException, RemoteException;
}
