package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * processMessage's result is what the input handler's onMessage returns to its caller.
 */
public interface MessageHandler extends RawMessageHandler {
	public Object processMessage(RawMessage is, TransformContext cxt) throws NamingException, RemoteException, TransformException;
	
}
