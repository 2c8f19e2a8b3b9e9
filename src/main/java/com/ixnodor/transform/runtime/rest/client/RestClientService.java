package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.AbstractRestServiceDefs;

/**
 * Represents OpenAPI/Swagger <code>paths</code> Object as a Path Item Object.
 * <p/>
 * This class holds properties related to the service and contains one or more operations.
 */
public class RestClientService extends AbstractRestService {

    /**
     * The parent definitions are null until the service is attached to a RestClientServiceDefs.
     */
    public RestClientService(String name, String path) {
        this(name, path, null);
    }

    public RestClientService(String name, String path, AbstractRestServiceDefs serviceDefs) {
        super(name, path, serviceDefs);
    }

}
