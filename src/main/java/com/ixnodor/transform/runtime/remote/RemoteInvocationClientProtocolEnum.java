/*
 * Maps each supported transport name to an implementation class that is loaded by name at run
 * time, so neither implementation is a compile-time dependency here. Each call to
 * getRemoteInvocationClient creates a fresh instance through the no-argument constructor and casts
 * it to RemoteInvocationClient.
 */
package com.ixnodor.transform.runtime.remote;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

public enum RemoteInvocationClientProtocolEnum
{
    REST("rest", "com.ixnodor.transform.runtime.rest.remote.client.RemoteInvocationClientRESTImpl"),
    GRPC("grpc", "com.volante.transform.runtime.grpc.remote.client.RemoteInvocationClientGRPCImpl");

    private static final Log log = LogFactory.getRuntimeLog("RemoteInvocation");

    /**
     * protocolName appears only in the log line; className alone decides what gets loaded.
     */
    private final String protocolName;
    private final String className;

    RemoteInvocationClientProtocolEnum(String protocolName, String className)
    {
        this.protocolName = protocolName;
        this.className = className;
    }

    public RemoteInvocationClient getRemoteInvocationClient() throws TransformException
    {
        RemoteInvocationClient clientInvocation = null;
        try
        {
            log.info("RemoteInvocationClient TransportLayer : " + protocolName);
            // Any failure lands in the catch and is rethrown as a TransformException that keeps
            // the cause. That covers a class not on the classpath, no accessible no-argument
            // constructor, a constructor that throws, or a class that does not implement the
            // interface (ClassCastException).
            Class<?> restRemoteClass = Class.forName(className);
            clientInvocation = (RemoteInvocationClient) restRemoteClass.newInstance();
        }
        catch (Exception e)
        {
            log.error("Error Initializing RemoteInvocationClient class " + className);
            throw new TransformException("Error Initializing RemoteInvocationClient", e);
        }
        return clientInvocation;
    }

}
