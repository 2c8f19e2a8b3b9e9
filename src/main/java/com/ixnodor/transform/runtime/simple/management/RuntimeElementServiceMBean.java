/*
 * Read-only management view that SimpleServerAgent registers for each runtime element factory.
 */
package com.ixnodor.transform.runtime.simple.management;

/**
 * Management interface of a runtime element factory of the simple server.
 */
public interface RuntimeElementServiceMBean {

    String getName();

    String getInterfaceName();

    String getClassName();

    int getObjectCount();
}
