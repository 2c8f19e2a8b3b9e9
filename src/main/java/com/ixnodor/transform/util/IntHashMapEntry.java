package com.ixnodor.transform.util;

/**
 * Hash entry for int keys for the hash map
 */
class IntHashMapEntry {
    int key;
    Object value;
    IntHashMapEntry next;

    protected Object clone() {
        IntHashMapEntry entry = new IntHashMapEntry();
        entry.key = key;
        entry.value = value;
        // The chain of entries is copied, but values are shared, not cloned.
        entry.next = (next!=null) ? (IntHashMapEntry) next.clone() : null;
        return entry;
    }
}
