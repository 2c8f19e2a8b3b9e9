/*
 * Argument type of RestClientListener.onResponse, carrying the RestResponse received alongside the
 * operation and context held by the parent class.
 */
package com.ixnodor.transform.runtime.rest.client.listener;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.rest.client.RestClientOperation;
import com.ixnodor.transform.runtime.rest.client.RestResponse;

public class RestClientResponseInfo extends RestClientInvocationInfo {

    private RestResponse response;

    /**
     * Operation and context stay null here and can be filled later through the inherited setters.
     */
    public RestClientResponseInfo(RestResponse response){
        this(response, null, null);
    }

    public RestClientResponseInfo(RestResponse response, RestClientOperation operation, TransformContext context){
        super(operation, context);
        setResponse(response);
    }

    public RestResponse getResponse() {
        return response;
    }

    public void setResponse(RestResponse response) {
        this.response = response;
    }
}
