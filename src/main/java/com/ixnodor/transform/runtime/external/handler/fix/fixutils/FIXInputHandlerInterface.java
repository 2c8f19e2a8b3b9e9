/*
 * A callback that receives every event MyMiddlewareEventListener forwards; its checked exceptions
 * are caught and logged by that listener.
 */
package com.ixnodor.transform.runtime.external.handler.fix.fixutils;

import com.javtech.appia.middleware.MiddlewareEvent;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

public interface FIXInputHandlerInterface {
    public void processData(MiddlewareEvent me) throws
	RemoteException, NamingException, TransformException,
	IOException;

}
