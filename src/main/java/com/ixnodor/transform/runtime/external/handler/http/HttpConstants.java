/*
 * The static block fills the map when the class is first initialised, before any caller can read
 * it.
 */
package com.ixnodor.transform.runtime.external.handler.http;

import java.util.Map;

/**
 * Names of the HTTP protocol that the HTTP handlers use.
 */
public class HttpConstants {

    /**
     * The request headers that the HTTP client sets itself from the request (host, length,
     * encoding, connection handling), keyed case-insensitively; a message property of one of
     * these names is not copied onto an outgoing request.
     */
    public static final Map REQUEST_HEADER_NAMES = new CaseInsensitiveMap();

    static {
        String[] names = {"Host", "Content-Length", "Transfer-Encoding", "Connection", "Keep-Alive",
                "Proxy-Connection", "TE", "Trailer", "Upgrade", "Expect", "User-Agent"};
        for (int i = 0; i < names.length; i++) {
            // Each name maps to itself, so the map acts as a set whose key lookup ignores case.
            REQUEST_HEADER_NAMES.put(names[i], names[i]);
        }
    }
}
