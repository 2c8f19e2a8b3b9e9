package com.ixnodor.transform.swing.table;

/**
 * Determines whether a given object should be displayed in a filtered table
 */
public interface RowFilter {
    /**
     * Decides whether an object is to be included in a filtered table.
     *  
     * @param obj the object to filter against.
     * @return true if obj is to be included, false otherwise.
     */
    public boolean accept(Object obj);
}
