/*
 * Every operation forwards to the wrapped javax.cache.Cache, so atomicity, expiry and return
 * values come from the cache itself. Under JSR 107 the cache rejects null keys and values with
 * NullPointerException, which MapImpl accepts. The caller builds the cache and passes it in, and
 * this wrapper only adapts its API.
 */
package com.ixnodor.transform.runtime.cache.jsrcache;

import com.ixnodor.transform.runtime.cache.Map;

import java.util.Iterator;

import javax.cache.Cache;

/**
 * The runtime's Map over a JSR 107 cache. Iteration yields the cache's keys.
 */
public class MapJSRCacheImpl implements Map {
	private final Cache cache;

	public MapJSRCacheImpl(Cache cache) {
		this.cache = cache;
	}

	public void put(Object key, Object value) {
		cache.put(key, value);
	}

	public Object get(Object key) {
		return cache.get(key);
	}

	public Object getAndPut(Object key, Object value) {
		return cache.getAndPut(key, value);
	}

	public boolean putIfAbsent(Object key, Object value) {
		return cache.putIfAbsent(key, value);
	}

	public boolean remove(Object key) {
		return cache.remove(key);
	}

	public boolean remove(Object key, Object oldValue) {
		return cache.remove(key, oldValue);
	}

	public Object getAndRemove(Object key) {
		return cache.getAndRemove(key);
	}

	public boolean replace(Object key, Object oldValue, Object newValue) {
		return cache.replace(key, oldValue, newValue);
	}

	public boolean replace(Object key, Object value) {
		return cache.replace(key, value);
	}

	public Object getAndReplace(Object key, Object value) {
		return cache.getAndReplace(key, value);
	}

	public void removeAll() {
		cache.removeAll();
	}

	public void close() {
		// This closes the wrapped cache itself, so under JSR 107 later operations on it fail for
		// every holder, not just for this wrapper.
		cache.close();
	}

	public Iterator getIterator() {
		final Iterator entries = cache.iterator();
		return new Iterator() {
			public boolean hasNext() {
				return entries.hasNext();
			}

			public Object next() {
				// Each step unwraps a Cache.Entry and returns only its key, so callers fetch the
				// value with get.
				return ((Cache.Entry) entries.next()).getKey();
			}

			public void remove() {
				// Unlike MapImpl's copy, removing through this iterator deletes the entry from the
				// cache.
				entries.remove();
			}
		};
	}
}
