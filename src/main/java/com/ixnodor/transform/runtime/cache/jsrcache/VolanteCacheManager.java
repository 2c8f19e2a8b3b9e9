/*
 * One eagerly built instance holds a table from name to map. getCache is synchronized, so two
 * threads asking for a new name receive the same MapImpl. The table never drops an entry, and a
 * closed MapImpl stays registered, only emptied.
 */
package com.ixnodor.transform.runtime.cache.jsrcache;

import com.ixnodor.transform.runtime.cache.Map;
import com.ixnodor.transform.runtime.cache.MapImpl;

import java.util.HashMap;

/**
 * The named caches of this VM when no JSR 107 provider is present: in-memory maps, made on first
 * use of a name and shared by everyone who asks for that name.
 */
public class VolanteCacheManager {
	private static final VolanteCacheManager instance = new VolanteCacheManager();

	private final java.util.Map caches = new HashMap();

	public static VolanteCacheManager getInstance() {
		return instance;
	}

	public synchronized Map getCache(String cacheName) {
		Map cache = (Map) caches.get(cacheName);
		if (cache == null) {
			cache = new MapImpl();
			caches.put(cacheName, cache);
		}
		return cache;
	}
}
