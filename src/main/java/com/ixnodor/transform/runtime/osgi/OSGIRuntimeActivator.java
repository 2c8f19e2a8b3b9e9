/*
 * Bundle activator for the runtime. start brings up the OSGi JDBC driver manager and then the
 * server. stop shuts the driver manager down first, then stops whichever server instance is
 * current, and skips that step when none is set.
 */
package com.ixnodor.transform.runtime.osgi;

import com.ixnodor.transform.runtime.osgi.jdbc.OSGIDriverManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class OSGIRuntimeActivator implements BundleActivator
{

    public void start(BundleContext context) throws Exception
    {
        System.out.println("Starting Volante OSGIRuntimeActivator ...");
        OSGIDriverManager.getInstance().start(context);
        OSGIServerImpl.start();
    }

    public void stop(BundleContext context) throws Exception
    {
        OSGIDriverManager.getInstance().stop(context);

        OSGIServer server =   OSGIServerFactory.getCurrentInstance();
        if (server != null)
        {
            server.stop();
        }
    }


}
