/*
 * Reads provider class names from every META-INF/services file the loader can see, then creates
 * each provider as a JDBC Driver. Names from all files are gathered first, with repeats dropped
 * and first-seen order kept. Only then are they loaded, so a read error still lets the names found
 * before it be loaded.
 */
package com.ixnodor.transform.runtime.osgi.util;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Loads the JDBC drivers listed in META-INF/services/&lt;service&gt; through a class loader. Unlike
 * java.util.ServiceLoader, a provider that cannot be loaded or instantiated is logged and skipped,
 * so one bad entry does not hide the others.
 */
public class SafeServiceLoader {

	protected static Log log = LogFactory.getLog(SafeServiceLoader.class);
	private final ClassLoader loader;

	public SafeServiceLoader(ClassLoader loader) {
		this.loader = loader;
	}

	public List<Driver> load(String serviceName) {
		List<Driver> providers = new ArrayList<Driver>();
		List<String> names = new ArrayList<String>();
		try {
			Enumeration<URL> urls = loader.getResources("META-INF/services/" + serviceName);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				try (InputStream is = url.openStream()) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						// Text after '#' is a comment, so "a.B # note" becomes "a.B". Blank
						// results and names already seen are skipped.
						int comment = line.indexOf('#');
						if (comment >= 0) {
							line = line.substring(0, comment);
						}
						line = line.trim();
						if (line.length() > 0 && !names.contains(line)) {
							names.add(line);
						}
					}
				}
			}
		} catch (Exception e) {
			// An error opening or reading any file ends the whole reading loop. Names gathered up
			// to that point are still loaded below.
			log.warn("Error reading the providers of " + serviceName + ": " + e.getMessage());
		}
		for (String name : names) {
			try {
				// The class is initialised, created with its no-argument constructor and cast. Any
				// failure, including a class that is not a Driver, is logged and that provider is
				// skipped.
				providers.add((Driver) Class.forName(name, true, loader).newInstance());
			} catch (Throwable t) {
				log.warn("Skipping provider " + name + " of " + serviceName + ": " + t);
			}
		}
		return providers;
	}
}
