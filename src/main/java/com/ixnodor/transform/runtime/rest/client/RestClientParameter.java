package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.util.ArrayUtils;

/**
 * Represents OpenAPI/Swagger parameter with REST client specific properties.
 * <p/>
 * This class corresponds to the OpenAPI Parameter Object.
 */
public class RestClientParameter extends AbstractRestParameter {

    public RestClientParameter(String name) {
        super(name);
    }

    /**
     * Every entry of BIND_TYPES except the last one.
     */
    public static String[] getAvailableBindingTypes() {
        return (String[]) ArrayUtils.removeLast(BIND_TYPES);
    }

}
