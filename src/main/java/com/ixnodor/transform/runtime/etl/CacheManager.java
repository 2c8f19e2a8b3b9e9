/*
 * Hands out cache storage backed by a temporary file and deletes such files once they are no
 * longer needed. getCache creates one shared RecordMemMapFile on first use and returns that same
 * cache to every owner afterwards; getCacheFromReference also returns it whatever reference is
 * given. Each created cache is tracked by a weak reference registered with a reference queue.
 * cleanup runs at the start of getCache and closes and deletes the file behind every reference the
 * garbage collector has queued. cleanupAll disposes every tracked file, whether or not it is still
 * reachable.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the cache files.
 */
public class CacheManager {
	static CacheManager cacheManager = new CacheManager();
	ReferenceQueue refQueue = new ReferenceQueue();

	private static Log log = LogFactory.getRuntimeLog(CacheManager.class,
			"CacheManager");

	List caches = new ArrayList();
	DataObjectCache globalCache;
	
	public DataObjectCache getCache(Object owner) throws IOException {
		cleanup();

		if(globalCache == null){
			String vola = File.createTempFile("vola", ".cache").getAbsolutePath();
			globalCache = createCache(owner, vola);
		}

		return globalCache;
	}

	private DataObjectCache createCache(Object owner, String fileName) throws IOException {
		DataObjectCache cache = new RecordMemMapFile(fileName);
		synchronized (this) {
			// The weak reference takes the cache as its referent and also keeps the
			// RecordMemMapFile in a field, so the file can still be closed and deleted once the
			// reference is dequeued; here both arguments are the same object.
			caches.add(new RecordCacheWeakReference(cache, refQueue, (RecordMemMapFile) cache));
		}
		return cache;
	}

	public DataObjectCache getCacheFromReference(Object owner,
			String reference) throws IOException {
		return globalCache;
	}

	public static CacheManager getInstance() {
		return cacheManager;
	}

	/**
	 * poll returns null as soon as the queue is empty, so the loop drains only the references
	 * already queued and never blocks.
	 */
	synchronized void cleanup() {
		// Remove cleared weak references from the list and dispose their cache files
		while (true) {
			RecordCacheWeakReference recordCacheWeakReference = (RecordCacheWeakReference) refQueue.poll();
			if (recordCacheWeakReference == null) {
				break;
			}
			try {
				caches.remove(recordCacheWeakReference);
				
				// Dispose native (non-JVM) object
				recordCacheWeakReference.disposeNative();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}

	}

	// Cleanup the entire cache (not just dead weak reference objects)
	public synchronized void cleanupAll() {
		for (Iterator iter = caches.iterator(); iter.hasNext();) {
			RecordCacheWeakReference weakReference = (RecordCacheWeakReference) iter.next();

			try {
				// Dispose native (non-JVM) object
				weakReference.disposeNative();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	protected void finalize() throws Throwable {
		cleanupAll();
	}

	static class RecordCacheWeakReference extends WeakReference {
		private RecordMemMapFile recordMemMapFile;

		public RecordCacheWeakReference(Object referent, ReferenceQueue q,
				RecordMemMapFile recordMemMapFile) {
			super(referent, q);
			this.recordMemMapFile = recordMemMapFile;
		}

		public void disposeNative() throws IOException {
			recordMemMapFile.close();
			// Delete cache file
			boolean deleted = new File(recordMemMapFile.getFileName()).delete();
			System.out.println("Cleaning up cache file " + recordMemMapFile.getFileName() + ", deleted = " + deleted);
		}
	}
	
}
