/*
 * Contract for running a named message flow remotely: the input data object goes out, and the
 * result holds the values meant for the output data object.
 */
package com.ixnodor.transform.runtime.remote;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

public interface RemoteInvocationClient
{
    Result<Object[]> invokeRemoteFlow(String messageFlowName, DataObject inputDataObj, DataObject outputDataObj, TransformContext context) throws TransformException;
}
