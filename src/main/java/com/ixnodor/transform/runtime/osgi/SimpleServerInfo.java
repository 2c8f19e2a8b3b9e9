package com.ixnodor.transform.runtime.osgi;

/**
 * The OSGi runtime's server information: data sources, mail sources and the transaction manager,
 * read from the same files as the simple server's.
 */
public class SimpleServerInfo extends com.ixnodor.transform.runtime.simple.SimpleServerInfo {
}
