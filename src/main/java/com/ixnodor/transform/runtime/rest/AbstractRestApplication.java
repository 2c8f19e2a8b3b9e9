/*
 * Holds a REST application's descriptive settings as plain mutable properties and derives scheme,
 * host name and port from the host string on demand. getScheme, getHostName and getPort each parse
 * the host afresh through toURI, so they reflect the latest setHost and share no cached state. A
 * blank or unreadable host makes them return null, or NO_PORT and INVALID_PORT for the port.
 */
package com.ixnodor.transform.runtime.rest;

import java.net.URI;

/**
 * The application that a set of REST service definitions belongs to: its name, version and
 * description, and where it is served (host, given as "scheme://host:port", and base path).
 */
public abstract class AbstractRestApplication {

    /** Port when the host names none. */
    public static final int NO_PORT = -1;
    /** Port when the host can't be read as a URI. */
    public static final int INVALID_PORT = -2;

    private String name;
    private String version;
    /**
     * The scheme may be left out; toURI then prefixes "//" so the host and port are still found.
     */
    private String host;
    private String basePath;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The scheme part of the host ("http", "https"), or null if the host names none.
     */
    public String getScheme() {
        URI uri = toURI();
        // Also null when the host was written without "://", since toURI then parses it with no
        // scheme.
        return uri == null ? null : uri.getScheme();
    }

    /**
     * The host name part of the host, without scheme and port.
     */
    public String getHostName() {
        URI uri = toURI();
        // URI.getHost can be null even for a parsed value whose authority isn't a server name, so
        // null here doesn't always mean an unreadable host.
        return uri == null ? null : uri.getHost();
    }

    /**
     * The port part of the host: NO_PORT if it names none, INVALID_PORT if the host can't be read.
     */
    public int getPort() {
        // Repeated here because toURI returns null for both blank and unreadable hosts. Only this
        // test lets a blank host yield NO_PORT instead of INVALID_PORT.
        if (host == null || host.trim().length() == 0) {
            return NO_PORT;
        }
        URI uri = toURI();
        return uri == null ? INVALID_PORT : uri.getPort();
    }

    private URI toURI() {
        if (host == null || host.trim().length() == 0) {
            return null;
        }
        // Trimmed so surrounding spaces don't make the URI unreadable.
        String value = host.trim();
        // Without the prefix, new URI("srv:8080") takes "srv" as the scheme and has no host or
        // port. "//srv:8080" parses to host srv, port 8080 and a null scheme.
        if (value.indexOf("://") < 0) {
            value = "//" + value;
        }
        try {
            return new URI(value);
        } catch (Exception e) {
            return null;
        }
    }
}
