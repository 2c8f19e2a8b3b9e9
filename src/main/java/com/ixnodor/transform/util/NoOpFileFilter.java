package com.ixnodor.transform.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Used to allow all the files to pass through
 */
public class NoOpFileFilter implements FileFilter {

    public boolean accept(File pathname) {
        // Accepts every file and directory; the argument is never read.
        return true;
    }
}
