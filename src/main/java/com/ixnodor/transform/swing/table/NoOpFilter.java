package com.ixnodor.transform.swing.table;

/**
 * RowFilter that selects all rows without filtering at all.
 * 
 */
class NoOpFilter implements RowFilter { 
    /**
     * Accepts every object, including null, so nothing is filtered out.
     */
    public boolean accept(Object obj) {
        return true;
    }
}
