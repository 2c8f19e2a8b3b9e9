package com.ixnodor.transform.util;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds its config so every change to a key marks the whole file modified.
 */
public class ISectionImpl implements ISection {
	private IConfigurationImpl config;

	/**
	 * @param name
	 */
	public ISectionImpl(String name, IConfigurationImpl config) {
		this.name = name;
		this.keyValues = Collections.synchronizedMap(new SequencedHashMap());
		this.config = config;
	}

	/*
	 * @see ISection#getSectionName()
	 */
	@Override
	public String getSectionName() {
		return name;
	}

	/**
	 * Get a string value associated to the key
	 * 
	 * @param key
	 * @return
	 */
	public String getKeyValue(String key) {
		// Returns null when the key is absent.
		Object value = keyValues.get(key);
		return (String) value;
	}

	/**
	 * Gets string value associated to the key
	 *
	 * @param key
	 * @return
	 */
	@Override
	public synchronized String getKeyValue(String key, String defaultValue) {
		Object value = keyValues.get(key);
		if (value != null)
			return (String) value;
		else
			return defaultValue;
	}

	@Override
	public synchronized int getKeyIntValue(String key, int defaultValue) {
		// The default is used both for a missing key and for an unparsable value, such as "12a" or
		// "3000000000", which exceeds int.
		try {
			return getKeyIntValue(key);
		} catch (KeyValueException e) {
			return defaultValue;
		}
	}

	/**
	 * Get an int value associated to the key
	 * 
	 * @param key
	 * @return
	 * @throws KeyValueException
	 */
	public synchronized int getKeyIntValue(String key) throws KeyValueException {
		String value = getKeyValue(key);
		if (value != null) {
			try {
				// The value is parsed as-is. Values read from file are already trimmed, and a
				// leading '+' is accepted.
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw new KeyValueException(value + " not an number");
			}
		} else {
			throw new KeyValueException(key + " - Key not found");
		}
	}

    @Override
    public synchronized long getKeyLongValue(String key, long defaultValue) {
        try {
            return getKeyLongValue(key);
        } catch (KeyValueException e) {
            return defaultValue;
        }
    }

    /**
     * Get an long value associated to the key
     *
     * @param key
     * @return
     * @throws KeyValueException
     */
    public synchronized long getKeyLongValue(String key) throws KeyValueException {
        String value = getKeyValue(key);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new KeyValueException(value + " not an number");
            }
        } else {
            throw new KeyValueException(key + " - Key not found");
        }
    }

	/**
	 * Get a boolean value associated to the key
	 * 
	 * @param key
	 * @return
	 * @throws KeyValueException
	 */
	@Override
	public boolean getKeyBoolValue(String key, boolean defaultValue) {
		try {
			return getKeyBoolValue(key);
		} catch (KeyValueException e) {
			return defaultValue;
		}
	}

	/**
	 * A missing key throws here. The two-argument form returns its default instead.
	 */
	public boolean getKeyBoolValue(String key) throws KeyValueException {
		boolean toret = false;
		String value = getKeyValue(key);
		if (value != null) {
			toret = stringToBool(value);
			return toret;
		} else {
			throw new KeyValueException(key + " - Key not found");
		}
	}

	/**
	 * Add a new key value to the set. The string type is useful for all other
	 * data type to.
	 * 
	 * @param key
	 * @return
	 */
	@Override
	synchronized public void addKeyValue(String key, String val) {
		// An existing key is overwritten, and the config is marked modified even when the value is
		// unchanged.
		keyValues.put(key, val);
		config.setModified(true);
	}

	/**
	 * Add key and value of type int
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	synchronized public void addKeyIntValue(String key, int value) {
		keyValues.put(key, String.valueOf(value));
		config.setModified(true);
	}

	/**
	 * Add key and value of type boolean
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	synchronized public void addKeyBoolValue(String key, boolean val) {
		keyValues.put(key, val ? "true" : "false");
		config.setModified(true);
	}

	/**
	 * Remove key
	 * 
	 * @param key
	 */
	@Override
	synchronized public boolean removeKeyValue(String key) {
		Object value = keyValues.remove(key);
		// The config is marked modified only when a key was actually removed.
		if (value != null)
			config.setModified(true);

		return value != null;
	}

	/**
	 * Remove all keys
	 */
	@Override
	synchronized public void removeAllKeys() {
		keyValues.clear();
		config.setModified(true);
	}

	/**
	 * Get the number of keys
	 * 
	 * @return
	 */
	@Override
	synchronized public int getCount() {
		return keyValues.size();
	}

	/**
	 * Get all keys into an array
	 * 
	 * @return
	 */
	@Override
	synchronized public String[] getKeys() {
		String[] keys = new String[keyValues.size()];
		keyValues.keySet().toArray(keys);
		return keys;
	}

	/**
	 * get all values into an array
	 * 
	 * @return
	 */
	@Override
	synchronized public String[] getValues() {
		String[] values = new String[keyValues.size()];
		keyValues.values().toArray(values);
		return values;
	}

	private static boolean stringToBool(String str) throws KeyValueException {
		// Only "true"/"false" (in any case) and "1"/"0" are accepted. A value such as "yes"
		// throws.
		if (str.equalsIgnoreCase("true") || str.equals("1")) {
			return true;
		} else if (str.equalsIgnoreCase("false") || str.equals("0")) {
			return false;
		}
		throw new KeyValueException(str + " not a boolean value");
	}

	/**
	 * Writes the section to the print writer
	 * 
	 * @param ps
	 */
	synchronized void write(PrintWriter ps) {
		for (Iterator it = keyValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// A null value is written as "key=" and reads back as an empty string, not null.
			if (value != null)
				ps.println(key + "=" + value);
			else
				ps.println(key + "=");
		}
	}

	private String name;

	private Map keyValues;
}
