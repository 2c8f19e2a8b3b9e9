package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;

import java.util.List;

/**
 * A property map that can answer for the names under a prefix, which lets a PropertyMapSubset
 * work on its parent's entries.
 */
public interface PropertyMap2 extends PropertyMap {

    /** Removes every property whose name starts with prefix. */
    void clear(String prefix);

    /** The entries (PropertyMap.Entry) whose name starts with prefix. */
    List getEntries(String prefix);

    /** The full names that start with prefix. */
    StringList getNames(String prefix);
}
