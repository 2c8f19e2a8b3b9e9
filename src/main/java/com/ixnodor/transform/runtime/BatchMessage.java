/*
 * Extends an external message with batch handling: parseBatch returns every parsed message at
 * once, parse passes each one to a handler instead, and serializeBatch writes an array of messages
 * into one raw message. The parser and writer behind these are available on their own.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * An external message whose input holds many messages: it parses them all, or hands them one
 * by one to a MessageHandler, and serializes a batch of them.
 */
public interface BatchMessage extends ExternalMessage {

    DataObject[] parseBatch(InputSource source, TransformContext cxt) throws TransformException, RemoteException;

    void parse(InputSource source, MessageHandler handler, TransformContext cxt) throws TransformException, RemoteException;

    RawMessage serializeBatch(DataObject[] batch, TransformContext cxt) throws TransformException, RemoteException;

    BatchParser getBatchParser() throws RemoteException;

    BatchWriter getBatchWriter() throws RemoteException;
}
