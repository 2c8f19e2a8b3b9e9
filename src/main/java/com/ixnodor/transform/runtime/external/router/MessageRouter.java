package com.ixnodor.transform.runtime.external.router;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.MessageHandler;

import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * Routes the incoming messages to a specific set of transformations.
 */
public interface MessageRouter extends MessageHandler {
  /**
   * Selects a specific route based on the message and processes it using the selected route.
   * @param rawMessage Incoming message
   * @return Result of processing
   */
  Object processMessage(RawMessage rawMessage) throws TransformException, NamingException, RemoteException;
  /**
   * Selects a specific route based on the message and processes it using the selected route.
   * @param rawMessage Incoming message
   * @return Result of processing
   */
  Object processMessage(RawMessage rawMessage, TransformContext tcxt) throws TransformException, NamingException, RemoteException;

}
