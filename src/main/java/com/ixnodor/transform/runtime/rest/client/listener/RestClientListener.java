/*
 * Listener hooks: onRequest receives the request info, onResponse the response info, and both may
 * throw RestClientException.
 */
package com.ixnodor.transform.runtime.rest.client.listener;

import com.ixnodor.transform.runtime.rest.client.RestClientException;

public interface RestClientListener {

    void onRequest(RestClientRequestInfo requestInfo)
            throws RestClientException;

    void onResponse(RestClientResponseInfo responseInfo)
            throws RestClientException;

}
