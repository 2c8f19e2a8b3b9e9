/*
 * Name and version identify the application, and the remaining getters give its address piece by
 * piece, every part as a String, the port included.
 */
package com.ixnodor.transform.runtime.common;

/**
 * An application as the services manager knows it: its name and version, and the address at
 * which it serves (scheme, host, port and base path).
 */
public interface IAppInfo {
    public String getName();

    public String getVersion();

    public String getBasePath();

    public String getScheme();

    public String getHost();

    /**
     * The port as text, e.g. "8080".
     */
    public String getPort();
}
