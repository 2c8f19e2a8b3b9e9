/*
 * A single method that runs a Callable for the caller, passing back its result or any exception it
 * throws.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * Runs callables on behalf of its callers (for a flow: inside its own context).
 */
public interface Delegator {

    Object call(Callable call) throws RemoteException, Exception;
}
