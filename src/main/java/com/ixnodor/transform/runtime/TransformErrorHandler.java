/*
 * Receives errors together with the transform context, and is given a lookup context before use.
 */
package com.ixnodor.transform.runtime;

/**
 * Told of each error a parse or a handler meets, so that processing can go on past it.
 */
public interface TransformErrorHandler {

    void setLookupContext(LookupContext cxt);

    void onError(TransformException e, TransformContext cxt) throws TransformException;
}
