/*
 * An outside-format message that can create its object of header, data and trailer, which may fail
 * with RemoteException.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * A message of an outside format (delimited, fixed, SWIFT, XML...), whose object is an
 * ExternalObject of header, data and trailer.
 */
public interface ExternalMessage extends Message {

    ExternalObject createExternalObject() throws RemoteException;
}
