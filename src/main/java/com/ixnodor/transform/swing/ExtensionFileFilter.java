/*
 * File filter usable both by JFileChooser and by File.listFiles, since it extends the Swing filter
 * and implements java.io.FileFilter with the same accept method. Extensions are kept lower case,
 * without the dot, once each and in the order added; the first doubles as the default type and
 * names the description when none is given.
 */
package com.ixnodor.transform.swing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and the files whose extension is one of its
 * extensions (compared case-insensitively). A filter without extensions accepts every file.
 */
public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter {

	private final List extensions = new ArrayList();
	private String description;
	private String type;

	public ExtensionFileFilter() {
	}

	public ExtensionFileFilter(String extension) {
		this(extension, null);
	}

	public ExtensionFileFilter(String extension, String description) {
		addExtension(extension);
		this.description = description;
	}

	public ExtensionFileFilter(String[] extensions) {
		this(extensions, null);
	}

	public ExtensionFileFilter(String[] extensions, String description) {
		addExtensions(extensions);
		this.description = description;
	}

	public boolean accept(File f) {
		if (f == null) {
			return false;
		}
		// Directories always pass so the chooser can still browse into them.
		if (f.isDirectory() || extensions.isEmpty()) {
			return true;
		}
		String extension = getExtension(f);
		// E.g. "Data.XML" yields "XML", lowercased to "xml" before the lookup.
		return extension != null && extensions.contains(extension.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * @return the extension of the file name after its last dot, or null if it has none.
	 */
	public static String getExtension(File f) {
		if (f == null) {
			return null;
		}
		String name = f.getName();
		int i = name.lastIndexOf('.');
		// i > 0 rejects names that only start with a dot, such as ".profile", and the upper bound
		// rejects a trailing dot, as in "notes.", so both give null.
		if (i > 0 && i < name.length() - 1) {
			return name.substring(i + 1);
		}
		return null;
	}

	/**
	 * @return the first extension of this filter, or null if it has none.
	 */
	public String getExtension() {
		return extensions.isEmpty() ? null : (String) extensions.get(0);
	}

	public String[] getExtensions() {
		// The list is copied into a new array, so changing the array leaves the filter as it was.
		return (String[]) extensions.toArray(new String[extensions.size()]);
	}

	/**
	 * Adds an extension, with or without its leading dot; an empty one is ignored.
	 */
	public void addExtension(String extension) {
		if (extension == null) {
			return;
		}
		if (extension.startsWith(".")) {
			extension = extension.substring(1);
		}
		// Lowercased here and in accept, so ".XML" and "xml" count as the same extension and are
		// stored once.
		extension = extension.toLowerCase(Locale.ENGLISH);
		if (extension.length() > 0 && !extensions.contains(extension)) {
			extensions.add(extension);
		}
	}

	public void addExtensions(String[] extensions) {
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				addExtension(extensions[i]);
			}
		}
	}

	/**
	 * @return the description followed by the extensions, e.g. "XML Files (*.xml)".
	 */
	public String getDescription() {
		StringBuffer buffer = new StringBuffer();
		if (description != null) {
			buffer.append(description);
		} else if (!extensions.isEmpty()) {
			// E.g. extensions "xml" and "xsl" with no description give "XML Files (*.xml, *.xsl)";
			// no extensions and no description give "All Files".
			buffer.append(getExtension().toUpperCase(Locale.ENGLISH)).append(" Files");
		} else {
			buffer.append("All Files");
		}
		if (!extensions.isEmpty()) {
			buffer.append(" (");
			for (int i = 0; i < extensions.size(); i++) {
				if (i > 0) {
					buffer.append(", ");
				}
				buffer.append("*.").append(extensions.get(i));
			}
			buffer.append(')');
		}
		return buffer.toString();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the type of file this filter selects; the first extension unless one was set.
	 */
	public String getType() {
		return type != null ? type : getExtension();
	}

	public void setType(String type) {
		this.type = type;
	}

	public String toString() {
		return getDescription();
	}
}
