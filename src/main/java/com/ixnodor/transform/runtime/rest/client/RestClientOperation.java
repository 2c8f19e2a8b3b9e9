/*
 * Carries two client-only settings on top of what AbstractRestOperation holds, to which the
 * constructor passes the service, name, method and path unchanged. Both settings are plain
 * properties that stay unset, null and false, until their setters are called.
 */
package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestService;

/**
 * Client-side operation that adds the content type of the request body and whether the call is
 * made without blocking to the common REST operation.
 */
public class RestClientOperation extends AbstractRestOperation {

    private String contentType;
    /**
     * False unless setNonBlocking(true) is called.
     */
    private boolean nonBlocking;

    public RestClientOperation(AbstractRestService restService, String name, String method, String path) {
        super(restService, name, method, path);
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isNonBlocking() {
        return nonBlocking;
    }

    public void setNonBlocking(boolean nonBlocking) {
        this.nonBlocking = nonBlocking;
    }
}
