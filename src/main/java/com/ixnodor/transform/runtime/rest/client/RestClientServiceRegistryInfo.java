package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.rest.AbstractRestServiceRegistryInfo;

/**
 * Represents service registry information object.
 */
public class RestClientServiceRegistryInfo extends AbstractRestServiceRegistryInfo {

}
