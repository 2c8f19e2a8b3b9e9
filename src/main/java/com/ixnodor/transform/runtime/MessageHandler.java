package com.ixnodor.transform.runtime;

/**
 * Receives the messages of a batch one by one as they are parsed.
 */
public interface MessageHandler {

    /** Handles one message; returns false to stop the parse. */
    boolean handleMessage(DataObject obj, TransformContext cxt) throws TransformException;
}
