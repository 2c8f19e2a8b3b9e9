/*
 * Exposes a simple server for management. setServer walks the server's connection pools, then its
 * runtime element factories, and registers one service object per entry through the shared
 * ManagementFactory.
 */
package com.ixnodor.transform.runtime.simple.management;

import com.ixnodor.transform.lang.management.ManagementException;
import com.ixnodor.transform.lang.management.ManagementFactory;
import com.ixnodor.transform.runtime.simple.SimpleServer;
import com.ixnodor.transform.runtime.simple.factory.RuntimeElementFactorySimple;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

/**
 * Registers the data sources and runtime element factories of a simple server as MBeans.
 */
public class SimpleServerAgent {

    private static final String DOMAIN = "volante.simpleserver";

    public void setServer(SimpleServer server) throws ManagementException {
        ManagementFactory factory = ManagementFactory.getInstance();
        // The collections are untyped, so each entry is cast; an entry of another type throws
        // ClassCastException.
        for (Object o : server.getConnectionPools()) {
            ConnectionPool pool = (ConnectionPool) o;
            // Each pool is registered under its connection info name; a ManagementException here
            // stops the loop and leaves later entries unregistered.
            factory.register(new DataSourceService(pool), DOMAIN, "datasource",
                    pool.getConnectionInfo().getName());
        }
        for (Object o : server.getElementFactories()) {
            RuntimeElementFactorySimple elementFactory = (RuntimeElementFactorySimple) o;
            RuntimeElementService service = new RuntimeElementService();
            service.setRuntimeElementFactory(elementFactory);
            factory.register(service, DOMAIN, "runtimeelement", elementFactory.getName());
        }
    }
}
