/*
 * Filters names against wildcards trimmed once at construction. A name passes when any wildcard
 * matches it, and the folder argument is ignored.
 */
package com.ixnodor.transform.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that match any one of its wildcards ('*' and '?').
 */
public class WildcardFilter implements FilenameFilter {

    private final String[] wildcards;

    public WildcardFilter(String wildcard) {
        this(new String[] { wildcard });
    }

    public WildcardFilter(String[] wildcards) {
        this.wildcards = new String[wildcards.length];
        for (int i = 0; i < wildcards.length; i++) {
            // Surrounding spaces are removed, so " *.txt" acts as "*.txt"; a null element fails
            // here with NullPointerException.
            this.wildcards[i] = wildcards[i].trim();
        }
    }

    public boolean accept(File dir, String name) {
        for (int i = 0; i < wildcards.length; i++) {
            if (FilenameUtils.wildcardMatch(name, wildcards[i])) {
                return true;
            }
        }
        // An empty wildcard array reaches this line for every name, so it accepts nothing.
        return false;
    }
}
