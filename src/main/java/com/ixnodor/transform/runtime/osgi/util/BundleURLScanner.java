/*
 * Entry scanner whose results are the entry URLs themselves, with no further parsing.
 */
package com.ixnodor.transform.runtime.osgi.util;

import java.net.URL;

import org.osgi.framework.Bundle;

public class BundleURLScanner extends BundleURLEntryScanner<URL> {

	public BundleURLScanner(String path, String filePattern,boolean recurse) {
		super(path, filePattern, recurse);
	}

	public BundleURLScanner(String path, String filePattern,String bundlePathHeader,String bundleClassPathHeader, String condition, boolean recurse) {
		super(path, filePattern, bundlePathHeader, bundleClassPathHeader, condition, recurse);
	}
	@Override
  protected URL createResource(Bundle bundle, URL entryURL) {
	  // OSGIDriverManager uses this to collect META-INF/services entries for java.sql.Driver
	  // without opening them.
	  return entryURL;
  }
	
}
