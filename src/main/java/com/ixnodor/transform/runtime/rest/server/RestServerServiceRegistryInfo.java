/*
 * Server-side registry info type that adds nothing to its base class.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.rest.AbstractRestServiceRegistryInfo;

public class RestServerServiceRegistryInfo extends
        AbstractRestServiceRegistryInfo {
}
