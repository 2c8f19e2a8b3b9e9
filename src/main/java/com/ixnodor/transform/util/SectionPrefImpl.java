/*
 * Adapts one java.util.prefs node to the ISection key-value interface, passing each read and write
 * straight to that node. Key listing goes through getKeys, which turns a BackingStoreException
 * into a printed stack trace and an empty array. As a result getCount, getValues and removeAllKeys
 * treat an unreadable store as one holding no keys.
 */
package com.ixnodor.transform.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Implementation of ISection methods using Preferences API.
 */

public class SectionPrefImpl implements ISection {
	private Preferences preferences = null;
	
    public SectionPrefImpl(Preferences preferences) {
    	this.preferences = preferences;
    }
	
	public String getSectionName() {
		return preferences.name();
	}

	public String getKeyValue(String key, String defaultValue) {
		return preferences.get(key, defaultValue);
	}

	public int getKeyIntValue(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public long getKeyLongValue(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public boolean getKeyBoolValue(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void addKeyValue(String key, String val) {
		preferences.put(key, val);
	}

	public void addKeyIntValue(String key, int value) {
		preferences.putInt(key, value);
	}

	public void addKeyBoolValue(String key, boolean val) {
		preferences.putBoolean(key, val);
	}

	/**
	 * Always reports true, whether or not the key existed, because Preferences.remove returns
	 * nothing.
	 */
	public boolean removeKeyValue(String key) {
		preferences.remove(key);
		return true;
	}

	public void removeAllKeys() {
		String[] strings = getKeys();
		for (String string : strings) {
			preferences.remove(string);
		}
	}
	
	public int getCount() {
		return getKeys().length;
	}

	public String[] getKeys() {
		try {
			return preferences.keys();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	/**
	 * Values come back in the same order as getKeys; a key removed between the two reads yields an
	 * empty string.
	 */
	public String[] getValues() {
		String[] keys = getKeys();
		String[] values = new String[keys.length];
		for (int i=0; i<keys.length; i++ ) {
			String key = keys[i];
			values[i] = preferences.get(key, "");
		}
		return values;
	}

}
