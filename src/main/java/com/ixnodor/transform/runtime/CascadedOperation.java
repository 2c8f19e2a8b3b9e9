/*
 * A unit of work, run with an ExceptionHandler, that returns a result of type E.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

public interface CascadedOperation<E> {
	E run(ExceptionHandler exceptionHandler) throws TransformException, RemoteException;
}
