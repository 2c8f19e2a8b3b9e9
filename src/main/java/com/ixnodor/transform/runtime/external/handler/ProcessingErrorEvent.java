/*
 * Error event for a message whose processing failed. It carries that raw message and the transform
 * context used for it along with the source and exception, so error handlers can inspect both.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

public class ProcessingErrorEvent extends ErrorEvent {
    private RawMessage rawMessage;

    private TransformContext cxt;

    public ProcessingErrorEvent(Object source, RawMessage rawMessage, TransformContext cxt, TransformException exception) {
        super(source, exception);
        this.rawMessage = rawMessage;
        this.cxt = cxt;
    }

    public RawMessage getRawMessage() {
        return rawMessage;
    }

    public TransformContext getTransformContext() {
        return cxt;
    }
}
