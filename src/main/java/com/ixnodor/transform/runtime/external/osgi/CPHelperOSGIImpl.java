/*
 * CPHelper variant that loads classes by name through the OSGi bundle that contains this class,
 * logging each requested name.
 */
package com.ixnodor.transform.runtime.external.osgi;

import com.ixnodor.transform.runtime.external.CPHelper;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

class CPHelperOSGIImpl extends CPHelper {

    protected static Log log = LogFactory.getLog(CPHelperOSGIImpl.class);

    public Class loadClass(String className) throws ClassNotFoundException {
        log.info("Loading class "+className);
        // The lookup resolves against this bundle's class space, so the class must be visible to
        // this bundle.
        Bundle bundle = FrameworkUtil.getBundle(CPHelperOSGIImpl.class);
        return bundle.loadClass(className);
    }
}
