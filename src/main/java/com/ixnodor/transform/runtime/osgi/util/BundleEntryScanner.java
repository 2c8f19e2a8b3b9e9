/*
 * Holds the scan settings and works out, for each bundle, which path, file pattern and recursion
 * to use, leaving the scanning itself to subclasses. A manifest header, when one is named and
 * present, wins over the constructor's default.
 */
package com.ixnodor.transform.runtime.osgi.util;

import java.util.Dictionary;

import org.osgi.framework.Bundle;

/**
 * A scanner for the entries of a bundle under a path that match a file pattern. Path and pattern
 * may come from manifest headers of the bundle (bundlePathHeader, bundleClassPathHeader); the
 * given values are the defaults. With a condition header, a bundle without that header is
 * scanned nowhere.
 */
public abstract class BundleEntryScanner<T> implements BundleScanner<T> {

	private final String path;
	private final String filePattern;
	private final String bundlePathHeader;
	private final String bundleClassPathHeader;
	private final String condition;
	private final boolean recurse;

	public BundleEntryScanner(String path, String filePattern, boolean recurse) {
		// No headers are named, so every bundle gets the given path and pattern.
		this(path, filePattern, null, null, null, recurse);
	}

	public BundleEntryScanner(String path, String filePattern, String bundlePathHeader, String bundleClassPathHeader, String condition, boolean recurse) {
		this.path = path;
		this.filePattern = filePattern;
		this.bundlePathHeader = bundlePathHeader;
		this.bundleClassPathHeader = bundleClassPathHeader;
		this.condition = condition;
		this.recurse = recurse;
	}

	/**
	 * A null name means no header was configured. A missing header or a missing dictionary also
	 * gives null, and a present value is trimmed.
	 */
	private static String header(Bundle bundle, String name) {
		if (name == null) {
			return null;
		}
		Dictionary headers = bundle.getHeaders();
		Object value = headers == null ? null : headers.get(name);
		return value == null ? null : value.toString().trim();
	}

	/**
	 * A bundle that lacks the condition header is given a path that holds no entries.
	 */
	protected String getPath(Bundle bundle) {
		// Only the presence of the condition header matters, and an empty value still counts as
		// present. A bundle lacking it is never checked for bundlePathHeader.
		if (condition != null && header(bundle, condition) == null) {
			return "/META-INF/.none";
		}
		String value = header(bundle, bundlePathHeader);
		return value != null ? value : path;
	}

	protected String getFilePattern(Bundle bundle) {
		// Uses the header named by bundleClassPathHeader when the bundle has it, and otherwise the
		// default pattern.
		String value = header(bundle, bundleClassPathHeader);
		return value != null ? value : filePattern;
	}

	protected boolean getRecurse(Bundle bundle) {
		// The same for every bundle; a subclass can override this to decide per bundle.
		return recurse;
	}
}
