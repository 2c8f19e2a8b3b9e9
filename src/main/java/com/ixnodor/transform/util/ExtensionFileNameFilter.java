package com.ixnodor.transform.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.TreeSet;

/** An instance of FileFilter that accepts files with a given
 * extension.
 *
 */
public class ExtensionFileNameFilter implements FileFilter {
    /**
     * Case-insensitive set: "XML" and "xml" are one entry, accept ignores case, and iteration is
     * alphabetical.
     */
    private TreeSet filters = null;
    private String description = null;
    private String fullDescription = null;
    private boolean useExtensionsInDescription = true;
    private boolean allowDirectory =  true;

    public ExtensionFileNameFilter() {
        this.filters = new TreeSet(String.CASE_INSENSITIVE_ORDER);
    }

    public ExtensionFileNameFilter(String extension) {
        this(extension, null);
    }

    /**
     * Creates a filter accepting only the given extension. The description
     * returned will be "extension File".
     */
    public ExtensionFileNameFilter(String extension, boolean allowDirectory) {
        this(extension, (String) null);
        this.allowDirectory = allowDirectory;
    }

    /** 
     * @param extension name of extension (file filter)
     * @param description description of the filter as shown to the user
     */
    public ExtensionFileNameFilter(String extension, String description) {
        this();
        if(extension!=null) {
            addExtension(extension);
        }
        if(description==null) {
            // Upper-cased with the default locale, e.g. "xml" gives "XML File".
            description = extension.toUpperCase() + " File";
        }
        setDescription(description);
    }

    /** 
     * Creates a filter accepting files with the given extensions.
     * The description of the filter will include all the extensions.
     * @param filters array of extension of files to accept.
     */
    public ExtensionFileNameFilter(String[] filters) {
        this(filters, null);
    }
    
    /** 
     * Creates a filter accepting files with the given extensions.
     * The description of the filter will include all the extensions.
     * @param filters array of extension of files to accept.
     * @param description description of the filter as shown to the user
     */
    public ExtensionFileNameFilter(String[] filters, String description) {
        this();
        // Without a description, getDescription lists only the extensions, e.g. "(*.gif, jpg)".
        for (String filter : filters) {
            addExtension(filter);
        }
        if(description!=null) {
            setDescription(description);
        }
    }

    public boolean isAllowDirectory() {
        return allowDirectory;
    }

    public void setAllowDirectory(boolean allowDirectory) {
        this.allowDirectory = allowDirectory;
    }

    // Directories are accepted if allowed; files only with one of the extensions
    public boolean accept(File f) {
        if(f != null) {
            if(f.isDirectory()) {
                // Directories are judged only by allowDirectory, never by their extension.
                return allowDirectory;
            }
            String extension = getExtension(f);
            // A file without an extension is always rejected.
            return extension != null && filters.contains(extension);
        }
        return false;
    }

    public static String getExtension(File f) {
        String ext = null;
        if (f != null) {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');

            // Text after the last dot, e.g. "a.tar.gz" gives "gz" and ".profile" gives "profile".
            // A name with no dot or ending in a dot has no extension.
            if(i >= 0 && i < filename.length() - 1) {
                ext = filename.substring(i+1);
            }
        }
        return ext;
    }

    public void addExtension(String extension) {
        if(filters == null) {
            this.filters = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        }
        filters.add(extension);
        // Clears the cached description so the next getDescription rebuilds it with the new
        // extension.
        fullDescription = null;
    }
    
    /** Returns the extension if only one is filtered */
    public String getExtension() {
        // null when zero or several extensions are registered.
        if (filters.size() == 1) {
            return (String) filters.iterator().next();
        }
        return null;
    }

    public String getDescription() {
        // Cached until an extension, the description or the list flag changes.
        if(fullDescription == null) {
            if(description == null || isExtensionListInDescription() ) {
                fullDescription = description==null ? "(" : description + " (";
                // build the description from the extension list
                Iterator extensions = filters.iterator();
                if(extensions != null && extensions.hasNext()) {
                    // Only the first extension gets the "*." prefix, e.g. "Images" with gif and
                    // jpg gives "Images (*.gif, jpg)".
                    fullDescription += "*." + extensions.next();
                    while (extensions.hasNext()) {
                        fullDescription += ", " + extensions.next();
                    }
                }
                fullDescription += ")";
            } else {
                fullDescription = description;
            }
        }
        return fullDescription;
    }

    public void setDescription(String description) {
        this.description = description;
        fullDescription = null;
    }

    public void setExtensionListInDescription(boolean b) {
        useExtensionsInDescription = b;
        fullDescription = null;
    }

    public boolean isExtensionListInDescription() {
        return useExtensionsInDescription;
    }
}
