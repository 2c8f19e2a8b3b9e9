/*
 * Builds a section at run time from a name and an optional parent object, with no meta info
 * defining it.
 */
package com.ixnodor.transform.runtime;

/**
 * A section that no meta info defines, made at run time under a name (a group, a list of
 * values), optionally in a parent data object.
 */
public class DataObjectSectionImpl2 extends DataObjectSectionImpl {

    private static final long serialVersionUID = 1L;

    public DataObjectSectionImpl2(DataObject parent, String sectionName) {
        super(parent, sectionName, 0, -1);
    }
}
