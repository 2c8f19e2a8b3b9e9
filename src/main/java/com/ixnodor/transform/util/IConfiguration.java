package com.ixnodor.transform.util;

/**
 * Settings stored as named sections of key/value pairs.
 */
public interface IConfiguration {

    /**
     * The section of the keys that stand before any named section, or null where there is none.
     */
    ISection getDefaultSection();

    /**
     * The section of that name, created when it does not exist yet.
     */
    ISection getSection(String secName);

    /**
     * The section of that name, or null when it does not exist.
     */
    ISection findSection(String secName);

    /**
     * Removes the section; true when it was removed.
     */
    boolean removeSection(String secName);

    /**
     * Writes the settings to their store; true on success.
     */
    boolean save();

    /**
     * Writes pending changes to the store; true on success.
     */
    boolean flush();
}
