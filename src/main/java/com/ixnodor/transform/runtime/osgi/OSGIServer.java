/*
 * Server contract for querying per-bundle status by bundle id and for stopping the server.
 */
package com.ixnodor.transform.runtime.osgi;

import java.util.List;

public interface OSGIServer
{
    List getBundleInfos();

    BundleInfo getBundleInfo(long bundleId);

    BundleInfo.StateDetail  getStateDetail(long bundleId);

    void stop();

}
