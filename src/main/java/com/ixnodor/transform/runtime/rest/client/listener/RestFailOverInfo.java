/*
 * Argument type of RestFailOverListener.onFailOver, bundling the request, its operation, the
 * exception recorded for it and the transform context. It does not extend
 * RestClientInvocationInfo, so it keeps its own operation and context fields; the context is
 * stored as cxt but exposed through getContext and setContext.
 */
package com.ixnodor.transform.runtime.rest.client.listener;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.rest.client.RestClientOperation;
import com.ixnodor.transform.runtime.rest.client.RestRequest;

public class RestFailOverInfo {

    private RestRequest request;
    private RestClientOperation operation;
    private Exception exception;
    private TransformContext cxt;

    /**
     * All four fields start null and are filled only through the setters.
     */
    public RestFailOverInfo(){}

    public RestFailOverInfo(RestRequest request, RestClientOperation operation, Exception exception, TransformContext cxt){
        this.request = request;
        this.operation = operation;
        this.exception = exception;
        this.cxt = cxt;
    }

    public RestRequest getRequest() {
        return request;
    }

    public void setRequest(RestRequest request) {
        this.request = request;
    }

    public RestClientOperation getOperation() {
        return operation;
    }

    public void setOperation(RestClientOperation operation) {
        this.operation = operation;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public TransformContext getContext() {
        return cxt;
    }

    public void setContext(TransformContext cxt) {
        this.cxt = cxt;
    }
}
