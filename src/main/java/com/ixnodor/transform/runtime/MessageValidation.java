/*
 * Validator specialization for whole messages, marked by its type constant; validate additionally
 * declares RemoteException.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

public interface MessageValidation extends com.ixnodor.transform.runtime.Validator {
    String MESSAGE_VALIDATION_TYPE = "Message Validation";

    @Override
    void validate(DataObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException, RemoteException;
}
