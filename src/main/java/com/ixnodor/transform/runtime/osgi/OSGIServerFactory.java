/*
 * Holds the current OSGIServer in a static field and offers static helpers that query bundle state
 * details and start, stop or restart the server through that field.
 */
package com.ixnodor.transform.runtime.osgi;

public class OSGIServerFactory
{
    static OSGIServer instance;

    public static OSGIServer getCurrentInstance()
    {
        return instance;
    }

    public static OSGIServer getInstance()
    {
        return instance;
    }

    public static void setInstance(OSGIServer server)
    {
        OSGIServerFactory.instance = server;
    }

    public static void clearInstance(OSGIServer server)
    {
        // Clearing only when the given server is the current one keeps an older server from
        // erasing a newer registration.
        if (instance == server)
        {
            instance = null;
        }
    }

    /**
     * Returns null when no server is set, when the bundle id is unknown, or when the bundle has no
     * state detail.
     */
    public static String getStateDetailMessage(long bundleId)
    {
        String msg = null;
        OSGIServer osgi = getInstance();
        if (osgi != null)
        {
            BundleInfo bundleInfo = osgi.getBundleInfo(bundleId);
            if (bundleInfo == null)
            {
                return null;
            }
            BundleInfo.StateDetail  detail = bundleInfo.getStateDetail();
            if (detail != null)
            {
                return detail.getMessageText();
            }
        }
        return msg;
    }

    public static void start()
    {
        if (OSGIServerFactory.getCurrentInstance() == null)
        {
            OSGIServerImpl.start();
        }
    }

    public static void stop()
    {
        OSGIServer osgi = OSGIServerFactory.getInstance();
        if (osgi != null)
        {
            osgi.stop();
        }
    }

    public static void restart()
    {
        // start does nothing while an instance is set, so restart starts a fresh server only if
        // the server's stop clears the instance.
        stop();
        start();
    }
}
