/*
 * Accepts every diff message, for use wherever a filter is required.
 */
package com.ixnodor.transform.design.diff;

import com.ixnodor.transform.design.DiffFilter;
import com.ixnodor.transform.design.DiffMessage;

public class NoOpFilter implements DiffFilter {
    public boolean accept(DiffMessage diff) {
        return true;
    }
}
