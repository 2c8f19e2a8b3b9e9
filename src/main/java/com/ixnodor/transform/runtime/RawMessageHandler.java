/*
 * Processes a received raw message in a transform context and returns the result of the
 * processing.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * Processes a raw message that an input handler (file, queue, HTTP...) received.
 */
public interface RawMessageHandler {

    Object processMessage(RawMessage message, TransformContext cxt) throws NamingException, RemoteException, TransformException;
}
