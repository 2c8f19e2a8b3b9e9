package com.ixnodor.transform.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code CompoundFileFilter} combines other filters with the AND operator: a file is
 * accepted only if every filter accepts it.
 */
public class CompoundFileFilter implements FileFilter {

    /**
     * Neither filter is null-checked, so a null one fails on the first accept call.
     */
    public CompoundFileFilter(final FileFilter drilldown, final FileFilter filter) {
        filters.add(drilldown);
        filters.add(filter);
    }

    List filters = new ArrayList();

    public boolean accept(final File pathname) {
        // Filters are checked in order and stop at the first rejection, so the second filter is
        // not consulted when the drilldown filter rejects.
        for (int i = 0; i < filters.size(); i++) {
            FileFilter fileFilter = (FileFilter) filters.get(i);
            if (!fileFilter.accept(pathname)) {
                return false;
            }
        }
        return true;
    }
}
