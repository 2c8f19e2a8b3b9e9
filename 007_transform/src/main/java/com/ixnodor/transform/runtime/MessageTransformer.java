package com.ixnodor.transform.runtime;

/**
 * Turns a message of a transport (JMS, HTTP, mail) into a raw message.
 */
public interface MessageTransformer {

    RawMessage createRawMessage(Object message) throws Exception;
}
