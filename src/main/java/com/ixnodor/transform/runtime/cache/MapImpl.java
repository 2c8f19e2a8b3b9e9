/*
 * A LinkedHashMap sits behind the instance monitor, and every read and write takes that lock.
 * Compound steps such as putIfAbsent, remove with an old value, and replace therefore check and
 * change the map as one step. The boolean methods report whether the map changed. The getAnd
 * methods return the previous value, or null when there was none.
 */
package com.ixnodor.transform.runtime.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The runtime's own Map: an in-memory map that keeps its keys in insertion order. All operations
 * are synchronized, so one map can be shared between flows.
 */
public class MapImpl implements Map, Serializable {
	private final java.util.Map map = new LinkedHashMap();

	public MapImpl() {
	}

	/**
	 * Takes keys and values in turn, e.g. ("attribute", "true") maps attribute to true.
	 */
	public MapImpl(Object... keyValues) {
		// An odd trailing argument has no value and is dropped, so ("a", 1, "b") maps only a to 1.
		// A repeated key overwrites its earlier value.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
	}

	public synchronized void put(Object key, Object value) {
		map.put(key, value);
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public synchronized Object getAndPut(Object key, Object value) {
		return map.put(key, value);
	}

	/**
	 * Presence is tested with containsKey, so a key already mapped to null still blocks the put
	 * and returns false.
	 */
	public synchronized boolean putIfAbsent(Object key, Object value) {
		if (map.containsKey(key)) {
			return false;
		}
		map.put(key, value);
		return true;
	}

	/**
	 * This returns true even for a key mapped to null, because the test is containsKey and not a
	 * null check.
	 */
	public synchronized boolean remove(Object key) {
		if (!map.containsKey(key)) {
			return false;
		}
		map.remove(key);
		return true;
	}

	public synchronized boolean remove(Object key, Object oldValue) {
		if (map.containsKey(key) && same(map.get(key), oldValue)) {
			map.remove(key);
			return true;
		}
		return false;
	}

	public synchronized Object getAndRemove(Object key) {
		return map.remove(key);
	}

	public synchronized boolean replace(Object key, Object oldValue, Object newValue) {
		if (map.containsKey(key) && same(map.get(key), oldValue)) {
			map.put(key, newValue);
			return true;
		}
		return false;
	}

	public synchronized boolean replace(Object key, Object value) {
		if (!map.containsKey(key)) {
			return false;
		}
		map.put(key, value);
		return true;
	}

	/**
	 * This returns null both when the key is absent and when its old value was null, so the result
	 * alone cannot tell the two apart.
	 */
	public synchronized Object getAndReplace(Object key, Object value) {
		if (!map.containsKey(key)) {
			return null;
		}
		return map.put(key, value);
	}

	public synchronized void removeAll() {
		map.clear();
	}

	/**
	 * An in-memory map holds no resources; closing only empties it.
	 */
	public void close() {
		removeAll();
	}

	/**
	 * Iterates over a copy of the keys, so the map may change while it is read.
	 */
	public synchronized Iterator getIterator() {
		// Calling remove on this iterator only removes from the copy and never from the map.
		return new ArrayList(map.keySet()).iterator();
	}

	/**
	 * Two nulls match here, and a null never matches a non-null, so remove and replace can target
	 * null values.
	 */
	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public synchronized String toString() {
		return map.toString();
	}
}
