/*
 * A FilenameFilter whose accept returns true for every directory and name, so using it filters out
 * nothing.
 */
package com.ixnodor.transform.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A file name filter that accepts every name.
 */
public class NoOpFileFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        return true;
    }
}
