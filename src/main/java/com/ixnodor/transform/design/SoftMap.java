/*
 * Caches values by key while letting the garbage collector reclaim them. hash maps each key to a
 * weak or soft reference to its value, and hardCache keeps strong references to the values
 * returned by the most recent successful reads. put only wraps and stores, get records each hit in
 * hardCache, and remove and clear purge both structures. hash is a synchronized map, and hardCache
 * is touched only while hardCacheLock is held. entrySet throws, so inherited AbstractMap methods
 * built on it, such as containsKey, keySet, values and equals, throw
 * UnsupportedOperationException.
 */
package com.ixnodor.transform.design;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Map that holds its values through weak or soft references.
 * The most recently read values (up to HARD_SIZE) are also held strongly in memory.
 */
@SuppressWarnings("unchecked")
public class SoftMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, Reference<V>> hash = Collections.synchronizedMap(new HashMap<K, Reference<V>>());
    /**
     * Upper bound on the hardCache length; with 0 or less, every value is dropped from it right
     * after being added, so nothing stays pinned.
     */
    private final int HARD_SIZE;
    /**
     * A value read several times appears once per read, so repeated hits on one key can fill every
     * slot.
     */
    private final LinkedList<V> hardCache = new LinkedList<V>();
    private final ReentrantLock hardCacheLock = new ReentrantLock();

    boolean useSoftRef = false;

    public SoftMap() {
        this(10);
    }

    public SoftMap(int hardSize) {
        HARD_SIZE = hardSize;
    }

    public SoftMap(Map<? extends K, ? extends V> t) {
        this();
        putAll(t);
    }

    public SoftMap(Map<? extends K, ? extends V> t, int hardSize) {
        this(hardSize);
        putAll(t);
    }

    public boolean isUseSoftRef() {
        return useSoftRef;
    }

    /**
     * Switching the mode rebuilds every entry with the new reference kind, wrapping whatever each
     * old reference still holds at that moment.
     */
    public void setUseSoftRef(boolean useSoftRef) {
        if (useSoftRef != this.useSoftRef) {
            this.useSoftRef = useSoftRef;
            HashMap<K, Reference<V>> copy = new HashMap<K, Reference<V>>(hash);
            hash.clear();
            for (Iterator<Entry<K, Reference<V>>> iterator = copy.entrySet().iterator(); iterator.hasNext();) {
                Entry<K, Reference<V>> entry = iterator.next();
                K key = entry.getKey();
                Reference<V> value = entry.getValue();
                Reference<V> newRef = createRef(value.get());
                hash.put(key, newRef);
            }
        }
        this.useSoftRef = useSoftRef;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> t) {
        for (Iterator i = t.entrySet().iterator(); i.hasNext();) {
            Entry<K, V> e = (Entry<K, V>) i.next();
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public V get(Object key) {

        V result = null;
        // We get the reference represented by that key
        Reference<V> soft_ref = hash.get(key);
        if (soft_ref != null) {
            // From the reference we get the value, which is null if it was garbage collected
            result = soft_ref.get();
            if (result == null) {
                // If the value has been garbage collected, remove the entry from the HashMap.
                hash.remove(key);
            } else {
                // accept the object into the MRU
                hardCacheLock.lock();
                try {
                    hardCache.add(result);
                    // Example with HARD_SIZE 2: reading a, b, a gives [a, b, a], then the oldest
                    // is dropped, leaving [b, a].
                    if (hardCache.size() > HARD_SIZE) {
                        hardCache.removeFirst();
                    }
                } finally {
                    hardCacheLock.unlock();

                }
            }

        }
        if (result != null)
            return result;
        return null;
    }

    @Override
    public V put(K key, V value) {
        Reference<V> ref = createRef(value);
        // The previous value is returned only if it has not been collected; hardCache is not
        // updated here.
        Reference<V> oldVal = hash.put(key, ref);
        if (oldVal != null)
            return oldVal.get();
        return null;
    }

    private Reference<V> createRef(V value) {
        if (useSoftRef)
            return new SoftReference<V>(value);
        return new WeakReference<V>(value);
    }

    @Override
    public V remove(Object key) {
        Reference<V> oldVal = hash.remove(key);
        if (oldVal != null) {
            V toRemove = oldVal.get();
            hardCacheLock.lock();
            try {
                // Entries are matched by identity and every copy is removed, since get may have
                // added the same value more than once.
                for (ListIterator<V> li = hardCache.listIterator(0); li.hasNext();) {
                    if (li.next() == toRemove)
                        li.remove();
                }
            } finally {
                hardCacheLock.unlock();
            }
            return oldVal.get();
        }
        return null;
    }

    @Override
    public void clear() {
        hardCacheLock.lock();
        try {
            hardCache.clear();
        } finally {
            hardCacheLock.unlock();
        }
        hash.clear();
    }

    @Override
    public int size() {
        // Counts keys whose values may already be collected; such keys are dropped only when get
        // finds them empty or when they are removed.
        return hash.size();
    }

    @Override
    public Set entrySet() {
        throw new UnsupportedOperationException();
    }

}
