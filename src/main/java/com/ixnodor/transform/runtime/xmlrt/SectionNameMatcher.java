package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.SectionMatcher;

/**
 * SectionNameMatcher provides a simple SectionMatcher matching on exact section names
 */
public class SectionNameMatcher implements SectionMatcher {
    String name;

    public SectionNameMatcher(String name) {
        this.name = name;
    }

    /**
     * Case-sensitive exact match; currentObject and misc are ignored. A null sectionName never
     * matches.
     */
    public boolean matches(String sectionName, DataObject currentObject, Object misc) {
        return name.equals(sectionName);
    }
}
