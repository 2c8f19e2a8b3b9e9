/*
 * Argument type of RestClientListener.onRequest, carrying the RestRequest being sent alongside the
 * operation and context held by the parent class.
 */
package com.ixnodor.transform.runtime.rest.client.listener;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.rest.client.RestClientOperation;
import com.ixnodor.transform.runtime.rest.client.RestRequest;

public class RestClientRequestInfo extends RestClientInvocationInfo {

    private RestRequest request;

    /**
     * Operation and context stay null here and can be filled later through the inherited setters.
     */
    public RestClientRequestInfo(RestRequest request){
        this(request, null, null);
    }

    public RestClientRequestInfo(RestRequest request, RestClientOperation operation, TransformContext context){
        super(operation, context);
        setRequest(request);
    }

    public RestRequest getRequest() {
        return request;
    }

    public void setRequest(RestRequest request) {
        this.request = request;
    }

}
