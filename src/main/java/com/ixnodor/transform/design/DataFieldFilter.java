/*
 * One predicate: a field is kept when isMatch returns true for it.
 */
package com.ixnodor.transform.design;

/**
 * Selects the fields of a format, for example the ones a table or tree shows.
 */
public interface DataFieldFilter {
    public boolean isMatch(DataField fld);
}
