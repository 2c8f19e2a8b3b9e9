/*
 * File filter that accepts files by extension, matched case-insensitively, plus directories when
 * allowDirectory is set, and builds a display description from a base text and the extension list.
 * Adding extensions or changing description settings clears the cached description so
 * getDescription rebuilds it.
 */
package com.ixnodor.transform.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This is a template class which can be extended to provide accept method which
 * filters based on extensions.
 */
public class ExtensionFileNameFilter implements FileFilter {
    /**
     * CASE_INSENSITIVE_ORDER makes TXT match txt and stores extensions differing only in case
     * once.
     */
    private TreeSet filters = null;
    private String description = null;
    private String fullDescription = null;
    private boolean useExtensionsInDescription = true;
    private boolean allowDirectory = true;
    
    public ExtensionFileNameFilter() {
        this.filters = new TreeSet(String.CASE_INSENSITIVE_ORDER);
    }

    public ExtensionFileNameFilter(String extension) {
        this(extension,null);
    }
    
    public ExtensionFileNameFilter(String extension, boolean allowDirectory) {
        this(extension,null);
        // Set after delegation, since the delegated constructors leave the default true.
        this.allowDirectory = allowDirectory;
    }

    public ExtensionFileNameFilter(String extension,String description) {
        this();
        if(extension!=null) addExtension(extension); 
        // With no description given, one is derived from the extension, e.g. txt gives TXT File.
        if(description==null) description = extension.toUpperCase() + " File";
        setDescription(description);
    }
    
    public ExtensionFileNameFilter(String[] filters) {
        this(filters, null);
    }

    public ExtensionFileNameFilter(String[] filters, String description) {
        this();
        for (int i = 0; i < filters.length; i++) {
            // add filters one by one
            addExtension(filters[i]);
        }
        // A null description stays null, so getDescription shows only the extension list.
        if (description!=null) {
            setDescription(description);
        }
    }
    
    /**
     * If {@link File#isDirectory()} should accept, default is true.
     * @return
     */
    public boolean isAllowDirectory() {
        return allowDirectory;
    }
    /**
     * If {@link File#isDirectory()} should accept.
     * @param allowDirectory
     */
    public void setAllowDirectory(boolean allowDirectory) {
        this.allowDirectory = allowDirectory;
    }

    /**
     * Return true if this file should be shown in the directory pane, false if
     * it shouldn't.
     * 
     * @param f
     *            File
     */
    public boolean accept(File f) {
        if (f != null) {
            // Directories are decided by allowDirectory alone, without checking their extension.
            if (f.isDirectory()) {
                return allowDirectory;
            }
            String extension = getExtension(f);
            if (extension != null && filters.contains(extension)) {
                return true;
            }
        }
        return false;
    }

    public static String getExtension(File f) {
        if (f != null) {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');
            // Takes the text after the last dot: archive.tar.gz gives gz, .profile gives profile,
            // while README and name. give null.
            if (i >= 0 && i < filename.length() - 1) {
                return filename.substring(i + 1);
            }
        }
        return null;
    }

    public void addExtension(String extension) {
        // Re-creates the set if it is null, keeping the case-insensitive order.
        if (filters == null) {
            filters = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        }
        filters.add(extension);
        fullDescription = null;
    }
    public String getExtension() {
        // Only a filter with exactly one extension reports it; otherwise null.
        if (filters.size()==1) {
            return (String) filters.iterator().next();
        }
        return null;
    }
    public String getDescription() {
        // Built once and cached until an extension or description setting changes.
        if (fullDescription == null) {
            if (description == null || isExtensionListInDescription()) {
                fullDescription = description == null ? "(" : description + " (";
                // build the description from the extension list
                Iterator extensions = filters.iterator();
                if (extensions != null && extensions.hasNext()) {
                    // Only the first extension gets the *. prefix: description Text with txt and
                    // log gives Text (*.log, txt), since the set orders log first.
                    fullDescription += "*." + (String) extensions.next();
                    while (extensions.hasNext()) {
                        fullDescription += ", " + (String) extensions.next();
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
