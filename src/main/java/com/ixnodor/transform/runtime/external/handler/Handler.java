/*
 * Gives every command processor component the same two-step life cycle, start and then stop, with
 * a TransformException reporting a failure in either step.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

/**
 * What the command processor starts and stops: an input handler, an output handler or an output
 * device factory. Handlers log to the command processor's runtime log until they are named.
 */
public interface Handler {

    /**
     * A field of an interface is implicitly public static final, so every implementation shares
     * this one log.
     */
    Log log = LogFactory.getRuntimeLog("cp");

    void start() throws TransformException;

    void stop() throws TransformException;
}
