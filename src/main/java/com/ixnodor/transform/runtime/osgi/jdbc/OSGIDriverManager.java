/*
 * Keeps a registry of JDBC Driver instances found in OSGi bundles, keyed by each driver's
 * implementation class name. start creates a watcher that scans bundles for META-INF/services
 * entries named after java.sql.Driver and calls addingEntries or removingEntries on this object.
 * OSGIJDBCDriverConnectionPool reads the registry through getDriver on the shared instance from
 * getInstance.
 */
package com.ixnodor.transform.runtime.osgi.jdbc;

import com.ixnodor.transform.runtime.osgi.util.BundleClassLoader;
import com.ixnodor.transform.runtime.osgi.util.BundleObserver;
import com.ixnodor.transform.runtime.osgi.util.BundleURLScanner;
import com.ixnodor.transform.runtime.osgi.util.SafeServiceLoader;
import com.ixnodor.transform.runtime.osgi.util.SynchronousBundleWatcher;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.net.URL;
import java.sql.Driver;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class OSGIDriverManager implements BundleObserver<URL> {
	protected static Log log = LogFactory.getLog(OSGIDriverManager.class);
	private SynchronousBundleWatcher<URL> watcher;
	/**
	 * Plain HashMap; a later bundle offering the same driver class replaces the earlier entry.
	 */
	Map<String, Driver> classVsDriver = new HashMap<String, Driver>();

	Driver getDriver(String className) {
		return classVsDriver.get(className);
	}

	public void start(BundleContext bc) {
		// Clearing first makes a restart hold only the drivers the new watcher reports.
		classVsDriver.clear();
		log.info("start OSGIDriverManager");
		BundleURLScanner s = new BundleURLScanner(
		    "META-INF/services", Driver.class.getName(), false);
		watcher = new SynchronousBundleWatcher<URL>(bc, s, this);
		watcher.start();
	}
	public void stop(BundleContext bc) throws Exception {
		log.infoFormatted("stopping bundle {0}",
		    new Object[] { bc.getBundle().getSymbolicName() });
		classVsDriver.clear();
		watcher.stop();
  }

	public void addingEntries(Bundle bundle, List<URL> items) {
		log.infoFormatted(
		    "found JDBC driver service in bundle [{0} {1}]",
		    new Object[] { bundle.getSymbolicName(), bundle.getVersion() });
		bundle.getBundleContext();
		// Services load through the bundle's own class loader, so provider classes named in its
		// services files resolve against that bundle.
		BundleClassLoader loader = new BundleClassLoader(bundle);
		SafeServiceLoader serviceLoader = new SafeServiceLoader(loader);
		for (Driver driver:
			serviceLoader.load(Driver.class.getName())) {
			String className=driver.getClass().getName();
			classVsDriver.put(className, driver);
			System.out.println(")))) adding class "+className);
		}
  }

	/**
	 * Removes the entries whose driver class was loaded from this bundle.
	 */
	public void removingEntries(Bundle bundle, List<URL> items) {
		log.infoFormatted("removing drivers registered on behalf of bundle {0} {1}",
				new Object[]{bundle.getSymbolicName(),bundle.getVersion()});
		Iterator<Driver> it = classVsDriver.values().iterator();
		while (it.hasNext()) {
			// Matching uses the bundle that defined each driver's class, not the URLs passed in.
			if (bundle.equals(FrameworkUtil.getBundle(it.next().getClass()))) {
				it.remove();
			}
		}
	}

	public static OSGIDriverManager getInstance() {
	  return factory;
  }
	static OSGIDriverManager factory= new OSGIDriverManager();
	
}
