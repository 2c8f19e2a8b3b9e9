package com.ixnodor.transform.design;

import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Iterator;
import java.util.Map;

/**
 * Caches CartridgeHolder objects by file name; all mutating access is synchronized on the
 * instance.
 */
public class CartridgeCache {
	protected static Log log = LogFactory.getLog(CartridgeCache.class);

	public static enum CacheStrategy {
		Aggressive,
		Moderate,
		None // don't keep any cartridge loaded
	}

	/**
	 * cartridgeCachedNames records each cached name and its carIndex. Cleanup uses it to detect
	 * holders that have vanished from cartridgeCache.
	 */
	SoftMap<String, CartridgeHolder> cartridgeCache = new SoftMap<String, CartridgeHolder>(0);
	Map cartridgeCachedNames = new SequencedHashMap();
	private boolean enableCache = true;
	CacheStrategy cacheStrategy = CacheStrategy.Aggressive;
	/**
	 * Read only when a cache is constructed, so changes affect caches created afterwards.
	 */
	static CacheStrategy DEFAULT_CACHE_STRATEGY = CacheStrategy.Aggressive;

	public static CacheStrategy getDEFAULT_CACHE_STRATEGY() {
		return DEFAULT_CACHE_STRATEGY;
	}

	public static void setDEFAULT_CACHE_STRATEGY(CacheStrategy DEFAULT_CACHE_STRATEGY) {
		CartridgeCache.DEFAULT_CACHE_STRATEGY = DEFAULT_CACHE_STRATEGY;
	}

	public CacheStrategy getCacheStrategy() {
		return cacheStrategy;
	}

	/**
	 * Aggressive turns soft references on; Moderate and None turn them off. None also disables
	 * caching, and enableCache is never set back to true.
	 */
	public synchronized void setCacheStrategy(CacheStrategy cacheStrategy) {
		this.cacheStrategy = cacheStrategy;

		if (this.cacheStrategy == CacheStrategy.Moderate)
			cartridgeCache.setUseSoftRef(false);
		else if (this.cacheStrategy == CacheStrategy.Aggressive)
			cartridgeCache.setUseSoftRef(true);
		else if (this.cacheStrategy == CacheStrategy.None) {
			cartridgeCache.setUseSoftRef(false);
			enableCache = false;
		}
	}

	public CartridgeCache() {
		setCacheStrategy(DEFAULT_CACHE_STRATEGY);
	}

	/**
	 * get the cartridge from the cache if it has been loaded already
	 * 
	 * @param fileName
	 * @return the cached holder, or null
	 */
	public synchronized CartridgeHolder getCachedCartridge(String fileName) {
		cleanup();

		CartridgeHolder cartridgeHolder = cartridgeCache.get(fileName);

		return cartridgeHolder;
	}

	/**
	 * remove the cartridge from the cache if it has been loaded already
	 * 
	 * @param fileName
	 * @return the removed holder, or null
	 */
	public synchronized CartridgeHolder removeCachedCartridge(String fileName) {
		cleanup();

		CartridgeHolder cartridgeHolder = cartridgeCache.remove(fileName);
		if (cartridgeHolder != null)
			onDelete(fileName, cartridgeHolder.getCartridge().carIndex);

		return cartridgeHolder;
	}

	/**
	 * add the cartridge to the cache
	 * 
	 * @param cartridge
	 * @return the holder of the cartridge
	 */
	public synchronized CartridgeHolder addCachedCartridge(Cartridge cartridge) {
		// With caching disabled, each call gets a fresh holder and nothing is stored.
		if (!enableCache)
			return new CartridgeHolder(cartridge);
		cleanup();

		String fileName = cartridge.getFileName();

		// An existing holder is reused with the new cartridge swapped in, so callers holding it
		// see the update.
		CartridgeHolder cartridgeHolder = cartridgeCache.get(fileName);
		if (cartridgeHolder == null) {
			cartridgeHolder = new CartridgeHolder(cartridge);

			// put the cartridgeHolder in the local cache
			cartridgeCache.put(fileName, cartridgeHolder);
		} else
			cartridgeHolder.setCartridge(cartridge);

		// remember the cached name with its index
		cartridgeCachedNames.put(fileName, cartridge.carIndex);

		return cartridgeHolder;
	}

	/**
	 * Drops names whose holder is no longer in cartridgeCache and calls onDelete with the recorded
	 * index.
	 */
	synchronized void cleanup() {
		boolean deleted = false;
		for (Iterator entryIterator = cartridgeCachedNames.entrySet().iterator(); entryIterator.hasNext();) {

			Map.Entry en = (Map.Entry) entryIterator.next();
			String fileName = (String) en.getKey();
			int value = (Integer) en.getValue();

			// a missing holder means the entry has expired
			CartridgeHolder cartridgeHolder = cartridgeCache.get(fileName);
			if (cartridgeHolder == null) {
				onDelete(fileName, value);
				deleted = true;
				entryIterator.remove();
			}
		}
	}

	private void onDelete(String fileName, int value) {

	}

	public synchronized void clear() {
		cartridgeCache.clear();
		cartridgeCachedNames.clear();
	}

}
