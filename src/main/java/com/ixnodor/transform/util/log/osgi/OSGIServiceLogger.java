/*
 * Wraps a BundleContext and returns the current LogService or null. Every failure, whether no
 * service is registered or the context is no longer valid, comes back as null rather than as an
 * exception.
 */
package com.ixnodor.transform.util.log.osgi;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

/**
 * Finds the OSGi LogService of a bundle's framework. Both the reference and the service are
 * looked up on each call, so a service registered or removed later is seen.
 */
public class OSGIServiceLogger {

    private final BundleContext context;

    public OSGIServiceLogger(BundleContext context) {
        this.context = context;
    }

    public ServiceReference getServiceReference() {
        try {
            return context.getServiceReference(LogService.class.getName());
        } catch (IllegalStateException e) {
            // the bundle is no longer active
            return null;
        }
    }

    public LogService getLogService() {
        ServiceReference ref = getServiceReference();
        if (ref == null) {
            return null;
        }
        try {
            // getService can also return null when the service was unregistered after the
            // reference was taken.
            return (LogService) context.getService(ref);
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
