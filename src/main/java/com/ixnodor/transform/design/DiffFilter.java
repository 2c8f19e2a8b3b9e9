package com.ixnodor.transform.design;

/**
 * This is used in difference algorithm to customize it.
 */

public interface DiffFilter {
    /**
     * Check if a difference is to be considered or should be ignored.
     * @param diff
     * @return true if this has to be accepted.
     */
    public boolean accept(DiffMessage diff);
}
