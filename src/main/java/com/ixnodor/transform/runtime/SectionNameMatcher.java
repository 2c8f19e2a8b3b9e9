/*
 * Matches a section only by exact, case-sensitive name equality; the current object and misc
 * argument are ignored.
 */
package com.ixnodor.transform.runtime;

public class SectionNameMatcher implements SectionMatcher {
    String name;
    public SectionNameMatcher(String name) {
        this.name = name;
    }
    
    
    @Override
    public boolean matches( String sectionName, DataObject currentObject, Object misc )
    {
        return name.equals(sectionName);
    }


}
