/*
 * Runs a remote flow call in a fixed order. The shared wrapper turns the input data object into a
 * body with header attributes, a subclass sends it through invokeRemoteClient, and the wrapper
 * unwraps the reply into the output data object. Subclasses supply only the transport: they get
 * the flow name, the body text, a flat header array and the context. When the wrapper gives no
 * input content, a null body goes out with a single input-null header pair.
 */
package com.ixnodor.transform.runtime.remote;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

public abstract class AbstractRemoteInvocationClient implements RemoteInvocationClient
{
    protected final static String REMOTE_ERROR_INFO = "Remote-ErrorInfo";

    public Result<Object[]> invokeRemoteFlow(String messageFlowName, DataObject inputDataObj, DataObject outputDataObj, TransformContext context) throws TransformException
    {
        RemoteInvocationWrapper remoteInvocationWrapper = RemoteInvocationWrapper.getRemoteInvocationWrapper();

        // prepareInputContent also stores the input field count in the context, and this same
        // context is later handed to unWrap.
        VolanteFlowWrapperExt.FieldInfo requestBodyWithAttributes = remoteInvocationWrapper.prepareInputContent(inputDataObj, context);
        VolanteFlowWrapperExt.FieldInfo responseBodyWithAttributes = null;

        // A null here means the input had no fields and no exception, or it had a single non-list
        // field whose value the wrapper returned as null.
        if (requestBodyWithAttributes != null)
        {
            Log runtimeLog = LogFactory.getRuntimeLog();
            runtimeLog.debug("\n" + "*** Remote Request Wrapper ***" + "\n" + requestBodyWithAttributes.getFieldValue());
            // The attributes may be null when the body is a full multi-field wrapper rather than a
            // single value.
            responseBodyWithAttributes = invokeRemoteClient(messageFlowName, requestBodyWithAttributes.getFieldValue(), requestBodyWithAttributes.getAttributes(), context);
        }
        else
        {
            // no input content: tell the remote side the input was null
            responseBodyWithAttributes = invokeRemoteClient(messageFlowName, null , new String[] { RemoteInvocationElementEntity.INPUT_NULL, "true" }, context); 
        }

        // unWrap reads getFieldValue on the reply directly, so invokeRemoteClient must not return
        // null.
        Result<Object[]> result = remoteInvocationWrapper.unWrap(responseBodyWithAttributes, outputDataObj, context);
        return result;
    }

    /**
     * Transport hook that sends the body and headers for the named flow and returns the reply body
     * with its attributes. Headers come as a flat name/value array, for example {input_null, true}
     * when there is no input.
     */
    protected abstract VolanteFlowWrapperExt.FieldInfo invokeRemoteClient(String messageFlowName, String input, String[] headers, TransformContext context) throws TransformException;
}
