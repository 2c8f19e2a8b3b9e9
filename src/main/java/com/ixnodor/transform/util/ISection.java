package com.ixnodor.transform.util;

/**
 * A named group of key/value settings within an IConfiguration.
 */
public interface ISection {

    String getSectionName();

    /**
     * The value of the key, or the default when the key is absent.
     */
    String getKeyValue(String key, String defaultValue);

    /**
     * The value of the key as an int, or the default when the key is absent or not a number.
     */
    int getKeyIntValue(String key, int defaultValue);

    /**
     * The value of the key as a long, or the default when the key is absent or not a number.
     */
    long getKeyLongValue(String key, long defaultValue);

    /**
     * The value of the key as a boolean, or the default when the key is absent or not a boolean.
     */
    boolean getKeyBoolValue(String key, boolean defaultValue);

    /**
     * Sets the key to the value, replacing any earlier value.
     */
    void addKeyValue(String key, String val);

    void addKeyIntValue(String key, int value);

    void addKeyBoolValue(String key, boolean val);

    /**
     * Removes the key; true when it was there.
     */
    boolean removeKeyValue(String key);

    void removeAllKeys();

    int getCount();

    String[] getKeys();

    String[] getValues();
}
