/*
 * Starts the command processor when the bundle starts and exits it when the bundle stops,
 * installing an OSGi-aware CPHelper first.
 */
package com.ixnodor.transform.runtime.external.osgi;

import com.ixnodor.transform.runtime.external.CPHelper;
import com.ixnodor.transform.runtime.external.CommandProcessor;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class CPActivator implements BundleActivator {

    protected static Log log = LogFactory.getLog(CPActivator.class);

    public void start(BundleContext bundleContext) throws Exception {
        CPHelperOSGIImpl impl = new CPHelperOSGIImpl();
        // Must come before main so that class lookups made during startup already go through the
        // bundle.
        CPHelper.setInstance(impl);
        CommandProcessor.main(new String[0]);
    }

    public void stop(BundleContext bundleContext) throws Exception {
        CommandProcessor.exit();
    }
}
