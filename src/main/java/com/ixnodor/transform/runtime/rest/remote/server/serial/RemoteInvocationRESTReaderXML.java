/*
 * Reads the REST-specific part of a remote invocation server definition from XML: the
 * serviceRegistryName child element becomes the registry name. The base reader calls
 * readRemoteFlowDef for each definition node, and getProtocol reports REST.
 */
package com.ixnodor.transform.runtime.rest.remote.server.serial;

import com.ixnodor.transform.design.conductor.remote.server.serial.RemoteInvocationServerReaderXML;
import com.ixnodor.transform.runtime.rest.remote.server.RemoteInvocationRestDef;
import com.ixnodor.transform.util.xml.XMLUtils;

import org.w3c.dom.Element;

public class RemoteInvocationRESTReaderXML
        extends RemoteInvocationServerReaderXML<RemoteInvocationRestDef>
{
    public static final String PROTOCOL = "REST";

    private static final String SERVICE_REGISTRY_NAME = "serviceRegistryName";

    @Override
    protected RemoteInvocationRestDef readRemoteFlowDef(Element remoteInvocationDefNode)
    {
        String serverName = XMLUtils.getSingleChildElementValue(remoteInvocationDefNode, SERVICE_REGISTRY_NAME);
        // The one-argument constructor sets only the registry name on the new definition.
        return new RemoteInvocationRestDef(serverName);
    }

    public String getProtocol()
    {
        return PROTOCOL;
    }
}
