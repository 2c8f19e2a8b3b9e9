package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

public interface RestClient {
    
    /**
     * Used both as a logger name prefix and matching the element type literal in
     * AbstractRestClient.
     */
    public static final String RESTCLIENT_TYPE="RESTClient";
    
    /**
     * Initializes the http client.
     */
     void initHTTPClient() throws RestClientException;

    
    /**
     * Returns the RestRequest to be used based on the implementation
     */
    RestRequest getRequest();
    
    /**
     * Runs the REST client with the given request.
     */
    RestResponse run(RestRequest request, TransformContext cxt) throws TransformException;
    
}
