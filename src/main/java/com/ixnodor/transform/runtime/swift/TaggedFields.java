/*
 * Ordered list of parsed sub-blocks with a forward cursor. nextIndex points at the first unread
 * entry, getCurrent returns the entry just before it, and get looks entries up by tag.
 */
package com.ixnodor.transform.runtime.swift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaggedFields {
    int nextIndex;
    List taggedFieldList = new ArrayList();
    Map tagMap;

    public boolean isNext(String tag) {
        if (nextIndex < taggedFieldList.size()) {
            SystemFieldContent tagValue = (SystemFieldContent) taggedFieldList.get(nextIndex);
            return tagValue.getFieldTag().equals(tag);
        }
        return false;
    }
    /**
     * There is no bounds check: calling this when hasNext is false makes the list throw
     * IndexOutOfBoundsException.
     */
    public SystemFieldContent next() {
        SystemFieldContent systemFieldContent = (SystemFieldContent) taggedFieldList.get(nextIndex);
        nextIndex++;
        return systemFieldContent;
    }
    public SystemFieldContent get(String tag) {
        // The tag map is built on the first lookup only, so blocks added afterwards cannot be
        // found by tag. When a tag repeats, the later block wins.
        if (tagMap == null) {
            tagMap = new HashMap();
            for(int i = 0; i < taggedFieldList.size(); i++) {
                SystemFieldContent systemFieldContent = (SystemFieldContent) taggedFieldList.get(i);
                tagMap.put(systemFieldContent.getFieldTag(), systemFieldContent);
            }
        }
        return (SystemFieldContent) tagMap.get(tag);
    }

    public void add(SystemFieldContent subBlock) {
        taggedFieldList.add(subBlock);
    }

    public String toString() {
        return taggedFieldList.toString();
    }
    public boolean hasNext() {
        return nextIndex < taggedFieldList.size();
    }
    public SystemFieldContent peekNext() {
        if (hasNext()) {
            return (SystemFieldContent) taggedFieldList.get(nextIndex);
        }
        return null;
    }

    public SystemFieldContent getCurrent() {
        // Right after construction nextIndex is 0, so the index here is -1 and null is returned.
        int currentIndex = nextIndex - 1;
        if ((currentIndex >=0) && (currentIndex < taggedFieldList.size())) {
            return (SystemFieldContent) taggedFieldList.get(currentIndex);
        }
        return null;
    }


}
