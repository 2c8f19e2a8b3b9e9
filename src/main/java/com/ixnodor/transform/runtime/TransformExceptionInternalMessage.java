/*
 * An internal message named "TransformException". It creates empty TransformException objects,
 * returns processed objects unchanged and supplies no validators.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;

public class TransformExceptionInternalMessage extends AbstractInternalMessage {
    public static final String TRANSFORM_EXCEPTION = "TransformException";

    public TransformExceptionInternalMessage() {
        super(TRANSFORM_EXCEPTION);
        init();
    }

    public NormalizedObject createNormalizedObject() throws RemoteException {
        return new TransformException();
    }

    public NormalizedObject processNormalizedObject(NormalizedObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        return obj;
    }

    protected Collection getValidators() {
        // An empty list means no validation runs for this message.
        return Collections.EMPTY_LIST;
    }
}
