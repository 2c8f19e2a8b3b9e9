package com.ixnodor.transform.runtime.cache.jsrcache;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.cache.Map;

import java.net.URI;

import javax.cache.Cache;
import javax.cache.CacheException;
import javax.cache.CacheManager;
import javax.cache.Caching;
import javax.cache.configuration.MutableConfiguration;
import javax.cache.spi.CachingProvider;

/*
   To get a cache by name:
   call getCache(name);

   or you can call the corresponding methods specifying the URI explicitly:
   getCache(name, uri);
   getOrCreateCache(name);
   getOrCreateCache(name, uri);

   It first checks whether JSR 107 implementation is available.
   If so, it uses it else uses a dummy cache wrapper.
*/
public class CacheFunctions {
    public static Map getCache(String cacheName) throws TransformException {
        return getCacheImpl(null, cacheName, false);
    }
    
    public static Map getCache(String cacheName, String uri) throws TransformException {
        return getCacheImpl(toURI(uri), cacheName, false);
    }

    public static Map getOrCreateCache(String cacheName) throws TransformException {
        return getCacheImpl(null, cacheName, true);
    }
    
    public static Map getOrCreateCache(String cacheName, String uri) throws TransformException {
        return getCacheImpl(toURI(uri), cacheName, true);
    }
    
    /**
     * A null string stays null so the provider's default cache manager URI is used.
     */
    private static URI toURI(String uri) {
    	if(uri == null) {
    		return null;
    	}
        return URI.create(uri);
    }

    /**
     * A JSR 107 provider is used when one is found. A missing cache is created only when
     * shouldCreate is true. If the provider lookup or the cache manager throws CacheException, the
     * name alone goes to VolanteCacheManager, and uri and shouldCreate are not passed on.
     */
    private static Map getCacheImpl(URI uri, String cacheName, boolean shouldCreate) throws TransformException {
        try {
            CachingProvider provider = Caching.getCachingProvider();
            if (provider != null) {
                // The manager is scoped to the class loader that loaded this class.
                CacheManager cm = provider.getCacheManager(uri, CacheFunctions.class.getClassLoader());
                Cache cache = cm.getCache(cacheName);
                if (cache == null) {
                    if(shouldCreate == false) {
                        // TransformException is not a CacheException, so this skips the
                        // VolanteCacheManager fallback and reaches the caller.
                        throw new TransformException("No cache by name " + cacheName);
                    }
                    cache = createCache(cacheName, cm);
                }
                return new MapJSRCacheImpl(cache);
            }
        } catch (CacheException ce) {
        	// Do nothing. We give another opportunity to getCache method from VolanteCacheManager.
        }
        // We are here, that means we have not found any cache manager from JSR 107.
        // Lets give another chance for the impl from VolanteCacheManager.
        return VolanteCacheManager.getInstance().getCache(cacheName);
    }
    
    /**
     * Cache store by value is enabled and heterogeneous map of keys and values.
     */
    private static Cache createCache(String cacheName, CacheManager cm) {
    	MutableConfiguration config = new MutableConfiguration();
    	// Object types accept any key and value classes. Store-by-value keeps copies, so later
    	// changes to a put object are not seen in the cache.
    	config.setStoreByValue(true).setTypes(Object.class, Object.class);
        return cm.createCache(cacheName, config);
    }
}
