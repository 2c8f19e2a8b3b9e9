/*
 * Registers a single "vexec" console command when the bundle starts. It tries the Equinox console
 * first, then Knopflerfish, then a generic Runnable service carrying shell command properties.
 * Each attempt builds its console-specific command object and publishes it through the
 * BundleContext, and the first one that returns true ends the search, so at most one registration
 * is made. Every attempt catches Throwable, so when a console's API classes are absent from the
 * framework, that attempt fails and the next one runs.
 */
package com.ixnodor.transform.runtime.external.client.osgi;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.osgi.framework.console.CommandProvider;
import org.knopflerfish.service.console.CommandGroup;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ClientActivator implements BundleActivator
{
	protected static Log log=LogFactory.getLog(ClientActivator.class);
	
	/**
	 * If all three attempts fail, start still returns normally and no command is registered.
	 */
	public void start(BundleContext bundleContext) throws Exception
	{
		log.info("Starting OSGI Client Activator ...");
		// Detect which console is being used - equinox, knopflerfish or generic
		// and register appropriately
		
		if (tryEquinox(bundleContext) )
			return;
		
		if (tryKnopflerfish(bundleContext) )
			return;
		
		if ( tryGeneric(bundleContext) )
			return;
		
	}
	
	/**
	 * Registers the command group under the CommandGroup service name with a groupName property of
	 * "vexec"; returns false on any Throwable, with nothing logged.
	 */
	private boolean tryKnopflerfish(BundleContext bundleContext)
    {
        try
        {
            String name = CommandGroup.class.getName();
            log.info("Registering vexec command in Knopflerfish console");
            Dictionary dic=new Hashtable();
            dic.put("groupName","vexec");
            bundleContext.registerService(name, new KnopflerFishCommand(), dic);
            return true;
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    /**
     * Registers under the CommandProvider service name with no properties; returns false on any
     * Throwable, with nothing logged.
     */
    private boolean tryEquinox(BundleContext bundleContext)
	{
        try
        {
    		String name = CommandProvider.class.getName();
            log.info("Registering vexec command in Equinox console");
            bundleContext.registerService(name, new EquinoxExecuteCommand(), null);
            return true;
        }
        catch(Throwable e)
        {
            return false;
        }
	}

	/**
	 * Publishes FelixShellCommand as a Runnable with osgi.command.scope "shell" and
	 * osgi.command.function ["vexec"], properties that Gogo-style shells use to expose the
	 * service's public vexec method. Unlike the other two attempts, a failure here is logged.
	 */
	private boolean tryGeneric(BundleContext bundleContext)
    {
        try {
            Dictionary dict = new Hashtable();
            dict.put("osgi.command.scope", "shell");
            dict.put("osgi.command.function", new String[] { "vexec" });
            bundleContext.registerService(Runnable.class.getName(), new FelixShellCommand(), dict);
            log.info("Registering vexec command in console");
            return true;
        } catch (Throwable e)
        {
            log.error(e.getMessage(),e);
            return false;
        }
    }

	public void stop(BundleContext bundleContext) throws Exception
	{
		
	}
}
