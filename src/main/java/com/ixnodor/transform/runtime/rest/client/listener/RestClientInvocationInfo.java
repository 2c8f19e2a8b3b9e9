/*
 * Mutable holder for the REST client operation and transform context of one invocation; the
 * request and response info types extend it, so listeners read both through the same getters.
 */
package com.ixnodor.transform.runtime.rest.client.listener;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.rest.client.RestClientOperation;

public class RestClientInvocationInfo {

    private RestClientOperation operation;
    private TransformContext context;

    /**
     * Leaves operation and context null until the setters are called.
     */
    public RestClientInvocationInfo(){
        this(null, null);
    }

    public RestClientInvocationInfo(RestClientOperation operation, TransformContext context){
        setContext(context);
        setOperation(operation);
    }

    public RestClientOperation getOperation() {
        return operation;
    }

    public void setOperation(RestClientOperation operation) {
        this.operation = operation;
    }

    public TransformContext getContext() {
        return context;
    }

    public void setContext(TransformContext context) {
        this.context = context;
    }
}
