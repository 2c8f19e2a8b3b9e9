/*
 * Adapts a Bundle to the ClassLoader API, with the find methods delegating to the bundle.
 */
package com.ixnodor.transform.runtime.osgi.util;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import org.osgi.framework.Bundle;

/**
 * A class loader that loads classes and resources through a bundle, so that code written for
 * plain class loaders (such as service loading) sees what the bundle sees.
 */
public class BundleClassLoader extends ClassLoader {

	private final Bundle bundle;

	public BundleClassLoader(Bundle bundle) {
		// A null parent makes the bootstrap loader the parent. JDK classes are then found there
		// first, and everything else through the bundle rather than the caller's class path.
		super(null);
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}

	protected Class<?> findClass(String name) throws ClassNotFoundException {
		return bundle.loadClass(name);
	}

	protected URL findResource(String name) {
		return bundle.getResource(name);
	}

	@SuppressWarnings("unchecked")
	protected Enumeration<URL> findResources(String name) throws IOException {
		Enumeration<URL> resources = bundle.getResources(name);
		// Bundle.getResources can return null when nothing matches. Returning an empty enumeration
		// instead gives ClassLoader.getResources a value it can combine.
		return resources == null ? Collections.<URL>emptyEnumeration() : resources;
	}
}
