package com.ixnodor.transform.runtime.cache;

import java.util.Iterator;

/**
 * Cache abstraction for the transform runtime, distinct from java.util.Map despite the name, so a
 * file using both must fully qualify one. Keys and values are untyped Objects. Both MapImpl and a
 * JSR 107 cache wrapper stand behind this interface, so what a null key or value does depends on
 * the implementation in use. Iteration yields keys only, and each value must then be fetched with
 * get.
 */
public interface Map {
	/**
	 * Associates the specified key with the specified value
	 * 
	 * @param key Key
	 * @param value the value to associate with key
	 */
	public void put(Object key, Object value);
	
	/**
	 * Gets the value associated with key
	 * 
	 * @param key Key
	 * @return the value associated with key
	 */
	public Object get(Object key);
	
	/**
	 * Returns the value associated with key and replaces old value 
	 * with the specified value
	 * 
	 * @param key Key
	 * @param value the new value associated with key
	 * @return the old value associated with key, 
	 *  null if there was no previous value
	 */
	public Object getAndPut(Object key, Object value);
	
	/**
	 *  Associates the specified key with the value 
	 *  only if there was no prior value.
	 *  
	 * @param key
	 * @param value
	 * @return true if the key is cached, otherwise false
	 */
	public boolean putIfAbsent(Object key, Object value);
	
	/**
	 * Removes the mapping for the specified key from this cache if it is present.
	 * 
	 * @param key the key
	 * @return true if removed, otherwise false
	 */
	public boolean remove(Object key);
	
	/**
	 * Removes the mapping for the specified key from this cache 
	 * if it is present if the specified value matches the cache value.
	 * 
	 * @param key the key
	 * @param oldValue
	 * @return true id removed if the specified value matches the cache value 
	 * otherwise false.
	 */
	public boolean remove(Object key, Object oldValue);
	
	/**
	 * Atomically removes the entry for a key only if currently mapped to some value. 
	 *
	 * @param key
	 * @return value if not null
	 */
	public Object getAndRemove(Object key);
	
	/**
	 * Atomically replaces the entry only if entry is currently mapped to
	 * oldValue.
	 * 
	 * @param key
	 * @param oldValue value expected to be associated with the key
	 * @param newValue value to be associated with the key
	 * @return true if the value was replaced
	 */
	public boolean replace(Object key, Object oldValue, Object newValue);
	
	/**
	 * Atomically replaces the value for a given key if and only 
	 * if there is a value currently mapped by the key.
	 * 
	 * @param key
	 * @param value
	 * @return true is key was mapped
	 */
	public boolean replace(Object key, Object value);
	
	/**
	 * Atomically replaces the value for a given key if and 
	 * only if there is a value currently mapped by the key.
	 *  
	 * @param key
	 * @param value
	 * @return the previous value associated with the key, or null if there was no mapping for the key. 
	 */
	public Object getAndReplace(Object key, Object value);
	
	/**
	 * Removes entries for all keys.
	 */
	public void removeAll();
	
	/**
	 * to close the cache
	 */
	public void close();
	
	/**
	 * Returns iterator of keys.
	 * 
	 * @return iterator
	 */
	public Iterator getIterator();
}
