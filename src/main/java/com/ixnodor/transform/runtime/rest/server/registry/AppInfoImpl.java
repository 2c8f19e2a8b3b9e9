/*
 * Adapts ApplicationProperties to IAppInfo for registration. It answers scheme, host and base path
 * from the properties on each call rather than copying them, so a change made after construction
 * is seen.
 */
package com.ixnodor.transform.runtime.rest.server.registry;

import com.ixnodor.transform.runtime.common.IAppInfo;
import com.ixnodor.transform.runtime.rest.server.handler.ApplicationProperties;

/**
 * The served REST application as it is registered with the service registry: the name it is
 * registered under, and the scheme, host, port and base path gathered in ApplicationProperties.
 */
public class AppInfoImpl implements IAppInfo {

    private final ApplicationProperties appProps;
    private final String name;

    public AppInfoImpl(ApplicationProperties appProps, String name) {
        this.appProps = appProps;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The application properties carry no version, so none is registered.
     */
    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public String getBasePath() {
        return appProps.getBasePath();
    }

    @Override
    public String getScheme() {
        return appProps.getScheme();
    }

    @Override
    public String getHost() {
        return appProps.getHost();
    }

    @Override
    public String getPort() {
        // The int port is turned into text: 8080 gives "8080", and a port never set gives "0".
        return String.valueOf(appProps.getPort());
    }
}
