/*
 * Hands out objects made by an ObjectFactory and tracks them on two singly linked lists, one free
 * and one in use. Borrowing takes the head of the free list, and a new object is created only
 * while the total stays under maxPoolSize. At the limit, exhaustPolicy 1 waits for a release, and
 * any other value throws. Every list change happens inside the pool's synchronized methods, and
 * under policy 1 each release or invalidation notifies one waiter. Objects go back through
 * releaseObjectToPool or invalidateObject, which find them by reference identity.
 */
package com.ixnodor.transform.lang;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.AbstractSequentialList;
import java.util.ListIterator;

/**
 * This Pool does implements the following two functionalities.
 * <ul>
 * <li> Caching of object as required by {@link #getObjectFromPool}, {@link #releaseObjectToPool}.</li>
 * <li> Limiting the number of objects from pool {@link #getMaxPoolSize}. The limit applies only when Caching additional objects.</li>
 * </ul>
 *
 */
public class GenericObjectPool implements ObjectPool {

   protected static Log log = LogFactory.getLog(ObjectPool.class);
    
    ObjectFactory objectFactory;

    ObjectList freeList = new ObjectList();

    ObjectList inUseList = new ObjectList();

    /**
     * No limit by default, so the exhaustion path is reached only after this is lowered.
     */
    int maxPoolSize = Integer.MAX_VALUE;

    /**
     * Milliseconds passed to wait; 0 means waiting with no timeout until notified.
     */
    int maxWaitTime = 0;

    // 1: wait for a released object when exhausted, otherwise throw
    int exhaustPolicy = 0;

    public GenericObjectPool(ObjectFactory objectFactory) {
        this.objectFactory = objectFactory;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public int getMaxWaitTime() {
        return maxWaitTime;
    }

    public void setMaxWaitTime(int maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public int getExhaustPolicy() {
        return exhaustPolicy;
    }

    public void setExhaustPolicy(int exhaustPolicy) {
        this.exhaustPolicy = exhaustPolicy;
    }
    
    public synchronized int getFreeObjectCount () {
        return freeList.size ();
    }
    
    public synchronized int getObjectCount () {
        return freeList.size () + inUseList.size ();
    }
    /**
     * The object goes on neither list, so the pool does not count it, and releasing it later only
     * logs an error.
     */
    public synchronized Object createObjectNoPool () throws IllegalAccessException, InstantiationException {
        Object newObj = objectFactory.create();
        return newObj;
        
    }

    public synchronized Object getObjectFromPool ()
    throws IllegalAccessException, InstantiationException {
        // A free object is reused first; creation or waiting happens only when the free list is
        // empty.
        Object obj = getFreeObjectFromPool ();
        if (obj == null) {
            obj = createOrWaitForObject ();
        }
        return obj;
    }

    private Object createOrWaitForObject ()
    throws InstantiationException, IllegalAccessException {
        Object obj;
        // The new object goes onto the free list and is taken straight back, which moves it into
        // the in-use list.
        if (getObjectCount () < maxPoolSize) {
            createNewObject ();
            obj = getFreeObjectFromPool ();
        } else {
            switch (exhaustPolicy) {
            case 1:
                try {
                    // wait releases this monitor so releaseObjectToPool can run. After waking,
                    // another thread may already have taken the freed object, so this waits again
                    // until maxWaitTime has passed (forever when it is 0).
                    long deadline = System.currentTimeMillis () + maxWaitTime;
                    long remaining = maxWaitTime;
                    obj = null;
                    while (obj == null) {
                        wait(remaining);
                        obj = getFreeObjectFromPool ();
                        if (obj == null && getObjectCount () < maxPoolSize) {
                            createNewObject ();
                            obj = getFreeObjectFromPool ();
                        }
                        if (obj == null && maxWaitTime > 0) {
                            remaining = deadline - System.currentTimeMillis ();
                            if (remaining <= 0) {
                                throw new RuntimeException ("pool timed out");
                            }
                        }
                    }
                    break;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt ();
                    // Restores the interrupt flag, and getObjectFromPool then returns null to its
                    // caller.
                    return null;
                }
            // Any policy value other than 1 falls through to case 0 and throws.
            default:
            case 0:
                throw new RuntimeException ("pool exhausted");
            }
        }
        return obj;
    }
    
    private Object getFreeObjectFromPool () {
        if (freeList.isEmpty ()) { return null; }
        // Takes the head, so the most recently released object is handed out first.
        ObjectList.ObjectEntry freeObject = freeList.removeObject();
        inUseList.add(freeObject);
        return freeObject.getObject ();
    }

    public synchronized void releaseObjectToPool (Object actualObject) {
        ObjectList.ObjectEntry objectEntry = inUseList.removeObject(actualObject);
        if (objectEntry != null) {
            freeList.add(objectEntry);
    
            if (exhaustPolicy == 1) {
                notify ();
            }
        } else {
            // Unknown objects and objects already released are logged rather than thrown; a second
            // release of the same object reaches this branch.
            log.error ("Attempting to release an object that does not belong to this pool " + actualObject);
        }

    }

    /**
     * Removes the object without adding it to the free list, so it leaves the pool and the count
     * drops by one, which lets a waiter under policy 1 create a replacement.
     */
    public synchronized void invalidateObject (Object actualObject) throws Exception {
        ObjectList.ObjectEntry objectEntry = inUseList.removeObject(actualObject);
        if (objectEntry == null) {
            log.error ("Attempting to release an object that does not belong to this pool " + actualObject);
        } else if (exhaustPolicy == 1) {
            notify ();
        }
    }

    private void createNewObject ()
    throws InstantiationException, IllegalAccessException {
        Object newObj = objectFactory.create();
        freeList.add(newObj);
    }

    /**
     * Creates objects until the total reaches capacity: with 2 free and 1 in use, a capacity of 5
     * creates 2 more; nothing happens if capacity is at or below the count.
     */
    public synchronized void ensureCapacity (int capacity) throws InstantiationException, IllegalAccessException {
        int objectCount = getObjectCount ();
        for (int i = objectCount; i < capacity; i++) {
            createNewObject();
        }
    }

    //Object list. No need for checks
    public static final class ObjectList extends AbstractSequentialList {
        ObjectEntry start;
        /**
         * Kept in step by add and both removeObject methods, so size answers without walking the
         * chain.
         */
        int count;

        static final class ObjectEntry {
            Object object;

            ObjectEntry next;

            public ObjectEntry (Object object) {
                this.object = object;
            }

            public Object getObject () {
                return object;
            }
        }

        /**
         * Pushes onto the head in constant time.
         */
        public void add (ObjectEntry entry) {
            entry.next = start;
            start = entry;
            count++;
        }

        public boolean add (Object obj) {
            add(new ObjectEntry(obj));
            return true;
        }

        public boolean remove (Object actualObject) {
            return removeObject (actualObject) != null;
        }

        /**
         * Walks the chain comparing by ==, so an equal but distinct object is not found.
         */
        public ObjectEntry removeObject (Object actualObject) {
            ObjectEntry previous = null;
            for (ObjectEntry current = start; current != null; current = current.next) {
                if (current.getObject () == actualObject) {
                    if (previous != null) {
                        previous.next = current.next;
                    } else {
                        start = current.next;
                    }
                    count--;
                    return current;
                }
                previous = current;
            }
            return null;
        }

        /**
         * Pops the head, or returns null when the list is empty.
         */
        public ObjectEntry removeObject () {
            ObjectEntry freeObject = start;
            if (freeObject != null) {
                start = start.next;
                count--;
            }
            return freeObject;
        }

        public final boolean isEmpty () {
            return start == null;
        }

        public int size () {
            return count;
        }

        public ListIterator listIterator (int index) {
            return null;
        }
    }
}
