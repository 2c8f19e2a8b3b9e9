/*
 * Sends a flow invocation to a remote REST endpoint and turns the reply into a FieldInfo.
 * invokeRemoteClient builds a RestClientImpl named after the flow and puts the input in the
 * VolanteRequest parameter. Flow metadata goes out as vrpc_ headers. It then runs the call and
 * reads the body, status code and vrpc_ response headers back. The vrpc_fldCount context property
 * is passed across the call: it is read and cleared before sending, then replaced by the response
 * header value.
 */
package com.ixnodor.transform.runtime.rest.remote.client;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.remote.AbstractRemoteInvocationClient;
import com.ixnodor.transform.runtime.remote.RemoteInvocationException;
import com.ixnodor.transform.runtime.remote.VolanteFlowWrapperExt;
import com.ixnodor.transform.runtime.rest.client.RestClient;
import com.ixnodor.transform.runtime.rest.client.RestClientException;
import com.ixnodor.transform.runtime.rest.client.RestRequest;
import com.ixnodor.transform.runtime.rest.client.RestResponse;
import com.ixnodor.transform.runtime.rest.client.httpclient.RestClientImpl;
import com.ixnodor.transform.util.StringUtils;

public class RemoteInvocationClientRESTImpl extends AbstractRemoteInvocationClient
{
    protected VolanteFlowWrapperExt.FieldInfo invokeRemoteClient(String flowName, String requestInput, String[] attributes,
                                           TransformContext cxt)
            throws TransformException
    {

        String clientName = "VRPCRestClient";
        // The service and the operation get the same name, VRPC_ plus the flow name; for example,
        // flow Pay gives VRPC_Pay.
        String name = "VRPC_" + flowName;
        String serviceName = name;
        String operationName = name;
        RestClient restClient = null;
        RestRequest request = null;

        try
        {
            restClient = new RestClientImpl(clientName, serviceName, operationName, cxt);
            request = restClient.getRequest();
        }
        catch (RestClientException ex)
        {
            // A failure while creating the client or its request stops the call before anything is
            // sent, wrapped as a RemoteInvocationException.
            throw new RemoteInvocationException(ex);
        }

        // A null input adds no VolanteRequest parameter at all.
        if (requestInput != null)
            request.setParamValues("VolanteRequest", requestInput);
        boolean attributeIsNull = (attributes == null);
        request.addHeader("vrpc_FlowName", flowName);
        // The header is "true" only when no attributes were passed, and "false" otherwise.
        request.addHeader("vrpc_wrapper", Boolean.toString(attributeIsNull));
        Object fieldCount = cxt.getProperty("vrpc_fldCount");
        // Clearing the property right after reading it keeps this count from being sent again on a
        // later call; the server's value is stored back after the response.
        cxt.setProperty("vrpc_fldCount", null);
        request.addHeader("vrpc_fldCount", fieldCount.toString());
        String headerName, headerValue;
        int numInternalAttributes = 3;

        if (!attributeIsNull)
        {
            // attributes holds name/value pairs flattened in order, so it is walked two entries at
            // a time; for example, {"format","XML"} becomes the header vrpc_format: XML.
            for (int i = 0, j = numInternalAttributes; i < attributes.length;)
            {
                headerName = attributes[i];
                headerValue = attributes[i+1];
                request.addHeader("vrpc_" + headerName, headerValue);
                i+=2;
                j++;
            }
        }

        //Run the Rest Client
        RestResponse response = null;

        try
        {
            response = restClient.run(request, cxt);
        }
        catch (Exception e)
        {
            // Any exception from running the request is wrapped, so callers see only
            // RemoteInvocationException from the transport step.
            throw new RemoteInvocationException(e);
        }

        //Extract Response and set properties in transform context
        String output = null;
        Object body = response.getBody();

        if (body != null)
            output = body.toString();

        // This is stored before the status check, so the context holds the server's count even
        // when the call then fails as an HTTP error.
        cxt.setProperty("vrpc_fldCount", response.getHeader("vrpc_fldCount"));

        // An empty body becomes a null result only when the server sends vrpc_output_null as true;
        // otherwise the empty string is kept.
        if (StringUtils.isEmpty(output) && Boolean.parseBoolean(response.getHeader("vrpc_output_null")))
            output = null;

        //Determine if response is an error by checking http response code
        int statusCode = response.getStatusCode();

        // Codes 400 to 499 are labelled Client and 500 and above Server; for example, 404 gives
        // "HTTP 404 Client Error.". Any body text goes with the exception as the Remote-ErrorInfo
        // context property.
        if (statusCode >= 400)  {
            RemoteInvocationException exception = new RemoteInvocationException("HTTP " + statusCode + " " +
                                                                (statusCode < 500 ? "Client" : "Server") + " Error.");
            if (output != null)
                exception.setContextProperty("Remote-ErrorInfo", output);
            throw exception;
        }

        //Extract Attributes from Http Headers
        String[] outputAttributes = null;
        String wrapperHeader = response.getHeader("vrpc_wrapper");
        boolean wrapped = Boolean.parseBoolean(wrapperHeader);

        // Attributes are built only when the vrpc_wrapper header is present and not "true". The
        // six values keep this fixed order, and a missing header leaves a null slot.
        if (!wrapped && wrapperHeader != null)
            outputAttributes = new String[] {
                    response.getHeader("vrpc_index"),
                    response.getHeader("vrpc_format"),
                    response.getHeader("vrpc_encoding"),
                    response.getHeader("vrpc_message-name"),
                    response.getHeader("vrpc_designer-type"),
                    response.getHeader("vrpc_repeating"),
            };

        return new VolanteFlowWrapperExt.FieldInfo(output, outputAttributes);
    }


}
