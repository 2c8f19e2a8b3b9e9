/*
 * Holds the identity of a called application as plain settable properties. Name, version and base
 * path are filled through setters, while scheme, host and port have getters only.
 */
package com.ixnodor.transform.runtime.rest.client.discovery;

import com.ixnodor.transform.runtime.common.IAppInfo;

/**
 * The application that a REST client operation calls, as ServiceDiscoveryListener describes it
 * to the discovery service: name, version and base path. Where it is served (scheme, host, port)
 * is what discovery answers, so this side leaves those unset.
 */
public class AppInfoImpl implements IAppInfo {

    private String name;
    private String version;
    private String basePath;
    /**
     * No constructor or setter assigns scheme, host or port, so their getters always return null.
     */
    private String scheme;
    private String host;
    private String port;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    /**
     * Stored as given; no slash is added or removed.
     */
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getPort() {
        return port;
    }
}
