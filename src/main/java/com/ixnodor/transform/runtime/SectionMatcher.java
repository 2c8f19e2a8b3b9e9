/*
 * Decides, per section, whether a SectionWatcher should report it.
 */
package com.ixnodor.transform.runtime;

/**
 * Selects the sections a SectionWatcher reports.
 */
public interface SectionMatcher {

    boolean matches(String sectionName, DataObject currentObject, Object otherId);
}
