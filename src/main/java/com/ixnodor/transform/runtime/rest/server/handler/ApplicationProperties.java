/*
 * A mutable holder for the address parts of a REST application plus a metadata map.
 * registry.AppInfoImpl reads these values on each call, so later changes show through it.
 */
package com.ixnodor.transform.runtime.rest.server.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the REST application is reached (scheme, host, port, base path), gathered from web.xml,
 * an ApplicationPropertyHandler and the service definitions, with free-form metadata beside it.
 */
public class ApplicationProperties {

    private String scheme;
    private String host;
    /**
     * 0 until setPort is called; registry.AppInfoImpl then reports it as "0".
     */
    private int port;
    private String basePath;
    /**
     * Final and created once, so every caller of getMetaData shares this one map; as a plain
     * HashMap it has no locking of its own.
     */
    private final Map<String, Object> metaData = new HashMap<String, Object>();

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * The live metadata map; callers add to it.
     */
    public Map<String, Object> getMetaData() {
        return metaData;
    }
}
