/*
 * Implementations supply createRawMessage; the default doTransform wraps it with exception
 * conversion and an optional encoding.
 */
package com.ixnodor.transform.runtime;

/**
 * Turns a message of a transport (JMS, HTTP, mail) into a raw message.
 */
public interface MessageTransformer {

    RawMessage createRawMessage(Object message) throws Exception;

    /** The raw message of the transport message, in the given encoding when one is given. */
    default RawMessage doTransform(Object message, String encoding) throws TransformException {
        RawMessage rawMessage;
        try {
            rawMessage = createRawMessage(message);
        } catch (TransformException e) {
            throw e;
        } catch (Exception e) {
            throw new TransformException(e.getMessage(), e);
        }
        // A null encoding leaves whatever encoding createRawMessage set.
        if (encoding != null) {
            rawMessage.setEncoding(encoding);
        }
        return rawMessage;
    }
}
