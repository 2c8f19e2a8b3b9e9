/*
 * Lists the bundle entries under a path that match a file pattern and turns each entry URL into a
 * result object through createResource.
 */
package com.ixnodor.transform.runtime.osgi.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.osgi.framework.Bundle;

public abstract class BundleURLEntryScanner<T> extends BundleEntryScanner<T> {

	public BundleURLEntryScanner(String path, String filePattern, boolean recurse) {
		super(path, filePattern, recurse);
	}

	public BundleURLEntryScanner(String path, String filePattern, String bundlePathHeader, String bundleClassPathHeader, String condition, boolean recurse) {
		super(path, filePattern, bundlePathHeader, bundleClassPathHeader, condition, recurse);
	}

	public List<T> scan(Bundle bundle) {
		List<T> resultList = new ArrayList<T>();
		String path = getPath(bundle);
		String filePattern = getFilePattern(bundle);
		boolean recurse = getRecurse(bundle);
		// Path, pattern and recurse flag come from the superclass getters for each bundle;
		// Bundle.findEntries returns null when nothing matches, which gives an empty list.
		Enumeration e = bundle.findEntries(path, filePattern, recurse);
		if (e==null) {
			return resultList;
		}
		while (e.hasMoreElements()) {
			URL entryURL = (URL) e.nextElement();
			// Null URLs are skipped so createResource never receives one.
			if (entryURL == null) continue;
			T entryObject = createResource(bundle, entryURL);
			resultList.add(entryObject);
		}
		return resultList;
	}

	protected abstract T createResource(Bundle bundle, URL entryURL);
}
