package com.ixnodor.transform.runtime.common;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Entry to a service discovery implementation, which REST clients load by class name.
 */
public interface IDiscoveryBootStrap {
    /**
     * The application that currently serves the operation.
     */
    public IAppInfo discover(IOperationInfo operationInfo, TransformContext cxt) throws TransformException;

    /**
     * Decides whether a failed request is to be tried again at another address.
     */
    public boolean failOver(TransformContext cxt) throws TransformException;
}
