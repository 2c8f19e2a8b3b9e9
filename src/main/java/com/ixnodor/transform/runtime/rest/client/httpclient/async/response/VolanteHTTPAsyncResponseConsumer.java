/*
 * Pairs the base consumer from the HTTP Core NIO library, which gathers the response, with one
 * AsyncRestResponse made in the constructor. Callers take that response through getRestResponse to
 * wait for the result.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient.async.response;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.rest.client.httpclient.RestClientImpl;

import org.apache.http.nio.protocol.BasicAsyncResponseConsumer;

/**
 * Reads the response of a non-blocking REST call into memory and owns the AsyncRestResponse that
 * the client completes with it.
 */
public class VolanteHTTPAsyncResponseConsumer extends BasicAsyncResponseConsumer {

    /**
     * Raised when the consumer can't be set up; the cause is the original error.
     */
    public static class InitializationException extends Exception {

        private static final long serialVersionUID = 1L;

        public InitializationException(Throwable cause) {
            super(cause);
        }
    }

    private final AsyncRestResponse restResponse;

    public VolanteHTTPAsyncResponseConsumer(RestClientImpl restClient, LookupContext lookupContext, TransformContext cxt)
            throws InitializationException {
        try {
            this.restResponse = new AsyncRestResponse(restClient, lookupContext, cxt);
        } catch (RuntimeException e) {
            throw new InitializationException(e);
        }
    }

    public AsyncRestResponse getRestResponse() {
        return restResponse;
    }
}
