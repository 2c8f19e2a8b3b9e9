/*
 * run receives the caller's arguments and the transform context and returns the call's result;
 * errors propagate as TransformException.
 */
package com.ixnodor.transform.runtime.handler;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

/**
 * A component that a flow or formula invokes by name, handing it its arguments.
 */
public interface IInvokable {
    public Object run(Object[] args, TransformContext cxt) throws TransformException;
}
