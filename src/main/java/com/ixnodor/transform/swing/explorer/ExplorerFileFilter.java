/*
 * Decides whether the explorer tree shows a file or folder. One of two comma-, semicolon- or
 * space-separated extension lists is used, chosen by the accept-list switch. The setters turn null
 * into the empty string, so matching never sees null. An empty accept list hides every file, and
 * an empty ignore list hides none.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.io.fs.FilePath;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Which files the explorer shows: with the accept list on, only files with one of its
 * extensions; otherwise all files except those with an ignored extension. Folders always show.
 * The lists are written as extensions separated by commas, semicolons or spaces, e.g.
 * "class, bak" or "*.class;*.bak".
 */
public class ExplorerFileFilter {

	private String acceptedExtensions = "";
	private String ignoredExtensions = "";
	private boolean acceptListEnabled;

	public String getAcceptedExtensions() {
		return acceptedExtensions;
	}

	public void setAcceptedExtensions(String acceptedExtensions) {
		this.acceptedExtensions = acceptedExtensions == null ? "" : acceptedExtensions;
	}

	public String getIgnoredExtensions() {
		return ignoredExtensions;
	}

	public void setIgnoredExtensions(String ignoredExtensions) {
		this.ignoredExtensions = ignoredExtensions == null ? "" : ignoredExtensions;
	}

	public boolean isAcceptListEnabled() {
		return acceptListEnabled;
	}

	public void enableAcceptList(boolean acceptListEnabled) {
		this.acceptListEnabled = acceptListEnabled;
	}

	public boolean accept(FilePath path) throws IOException {
		if (path.isDirectory()) {
			return true;
		}
		if (acceptListEnabled) {
			return matches(path.getName(), acceptedExtensions);
		}
		return !matches(path.getName(), ignoredExtensions);
	}

	private static boolean matches(String name, String extensions) {
		// Both the name and each extension are lowercased with a fixed locale, so matching ignores
		// case: "A.CLASS" matches "class".
		String lower = name.toLowerCase(Locale.ENGLISH);
		StringTokenizer tokens = new StringTokenizer(extensions, ",; \t");
		while (tokens.hasMoreTokens()) {
			String extension = tokens.nextToken().toLowerCase(Locale.ENGLISH);
			// Each token is brought to the form ".ext": "*.bak" and "bak" both become ".bak".
			if (extension.startsWith("*")) {
				extension = extension.substring(1);
			}
			if (!extension.startsWith(".")) {
				extension = "." + extension;
			}
			// A bare "*" or "." token becomes just ".", and the length check keeps it from
			// matching every name that ends in a dot.
			if (extension.length() > 1 && lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
