/*
 * Lets one bundle run several BundleActivator classes. On start it reads the comma-separated class
 * names in the bundle's MultiBundleActivator manifest header, creates an instance of each, and
 * starts them in the listed order with the same context. stop stops them in that same order and
 * then drops the array.
 */
package com.ixnodor.transform.runtime.osgi;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.StringTokenizer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class MultiBundleActivator implements BundleActivator
{

    private BundleActivator[] activators;

    private BundleActivator[] getBundleActivators(BundleContext context) throws Exception
    {
        Dictionary bundleHeaders = context.getBundle().getHeaders();
        String activatorsList = (String) bundleHeaders.get("MultiBundleActivator");
        List activators = new ArrayList();
        if (activatorsList != null)
        {
            StringTokenizer tokenizer = new StringTokenizer(activatorsList, ",");
            while (tokenizer.hasMoreTokens())
            {
                String activatorClass = tokenizer.nextToken().trim();
                // Each name is trimmed, loaded through Class.forName with this class's loader, and
                // needs an accessible no-argument constructor; for example, "a.One, b.Two" yields
                // two activators. A missing header gives an empty array, so start and stop then do
                // nothing.
                BundleActivator activator = (BundleActivator) Class.forName(activatorClass).newInstance();
                activators.add(activator);
            }
        }
        return (BundleActivator[]) activators.toArray(new BundleActivator[activators.size()]);
    }


    public void start(BundleContext context) throws Exception
    {
        activators = getBundleActivators(context);
        for (int i = 0; i < activators.length; i++)
        {
            activators[i].start(context);
        }
    }

    public void stop(BundleContext context) throws Exception
    {
        for (int i = 0; i < activators.length; i++)
        {
            activators[i].stop(context);
        }
        activators = null;
    }
}
