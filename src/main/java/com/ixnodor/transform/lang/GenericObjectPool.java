package com.ixnodor.transform.lang;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.AbstractSequentialList;
import java.util.ListIterator;

/**
 * Pools objects in two lists: free and in use. Their combined size is the object count that
 * maxPoolSize caps. Every public operation that touches the lists is synchronized on the pool.
 */
public class GenericObjectPool implements ObjectPool {


	protected static Log log = LogFactory.getLog(ObjectPool.class);

	/**
	 * Factory object used to create new pooled objects.
	 */
	ObjectFactory objectFactory;

	/**
	 * List that holds free objects held in the pool.
	 */

	ObjectList freeList = new ObjectList();
	/**
	 * List that holds objects currently in use
	 */
	ObjectList inUseList = new ObjectList();

	/**
	 * Specifies the maximum number of objects that can be created by the pool
	 * at any time. Default is Integer.MAX_VALUE which is denotes no limit
	 */
	int maxPoolSize = Integer.MAX_VALUE;

	/**
	 * Specifies the maximum millis for which the thread will wait for an object
	 * to be released. This is valid if the exhaust policy is
	 * 1 (wait).
	 */
	int maxWaitTime = 0;

	/**
	 * Specifies what should be done if the pool is exhausted. Supported values
	 * are 0 (fail) and 1 (wait).
	 */
	int exhaustPolicy = 0;


	/**
	 * Constructs a pool using the given ObjectFactory.
	 */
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

	/**
	 * Returns the number of free objects available in the pool.
	 *
	 * @return The number of free objects in the pool
	 */
	public synchronized int getFreeObjectCount() {
		return freeList.size();
	}

	public synchronized int getObjectCount() {
		return freeList.size() + inUseList.size();
	}

	public synchronized Object createObjectNoPool()
			throws IllegalAccessException, InstantiationException {
		Object newObj = objectFactory.create();
		return newObj;
	}

	public synchronized Object getObjectFromPool()
			throws IllegalAccessException, InstantiationException {
		Object obj = getFreeObjectFromPool();

		if (obj == null) {
			obj = createOrWaitForObject();
		}
		return obj;
	}

	private Object createOrWaitForObject()
			throws InstantiationException, IllegalAccessException {
		Object obj;
		// The count includes objects in use, so a new object is made only while the total is below
		// maxPoolSize. The new object goes onto the free list and is taken from it at once.
		if (getObjectCount() < maxPoolSize) {
			createNewObject();
			obj = getFreeObjectFromPool();
		}
		else {
			// Pool exhausted
			if (exhaustPolicy == 1) {
				try {
					// wait releases the pool monitor so releaseObjectToPool can run. With
					// maxWaitTime 0 it waits until notified.
					long deadline = System.currentTimeMillis() + maxWaitTime;
					long remaining = maxWaitTime;
					obj = null;
					while (obj == null) {
						wait(remaining);
						obj = getFreeObjectFromPool();
						if (obj == null && getObjectCount() < maxPoolSize) {
							createNewObject();
							obj = getFreeObjectFromPool();
						}
						if (obj == null && maxWaitTime > 0) {
							remaining = deadline - System.currentTimeMillis();
							if (remaining <= 0) {
								throw new RuntimeException("pool timed out");
							}
						}
					}
				}
				catch (InterruptedException ex) {
					// Restores the interrupt flag, so the caller gets null and can still see the
					// interrupt.
					Thread.currentThread().interrupt();
					return null;
				}
			}
			else if (exhaustPolicy == 0) {
				throw new RuntimeException("pool exhausted");
			}
			else {
				throw new RuntimeException("pool exhausted");
			}
		}
		return obj;
	}

	private Object getFreeObjectFromPool() {
		if (freeList.isEmpty()) {
			return null;
		}
		// Takes the most recently freed entry and moves it to the in-use list, so the object count
		// does not change.
		ObjectList.ObjectEntry freeObject = freeList.removeObject();
		inUseList.add(freeObject);
		return freeObject.getObject();
	}

	public synchronized void releaseObjectToPool(Object actualObject) {
		// Matches by identity (==), so only the exact instance handed out is found.
		ObjectList.ObjectEntry objectEntry = inUseList.removeObject(actualObject);
		if (objectEntry != null) {
			freeList.add(objectEntry);
			// Wakes one waiter. Threads only wait under policy 1.
			if (exhaustPolicy == 1) {
				notify();
			}
		}
		else {
			log.error("Attempting to release an object that does not belong to this pool " + actualObject);
		}

	}

	public synchronized void invalidateObject(Object actualObject)
			throws Exception {
		// The entry is dropped rather than returned to the free list, so the object count shrinks
		// and a later request may create a replacement.
		ObjectList.ObjectEntry objectEntry = inUseList.removeObject(actualObject);
		if (objectEntry == null) {
			log.error("Attempting to release an object that does not belong to this pool "
					+ actualObject);
		}
		else if (exhaustPolicy == 1) {
			notify();
		}
	}

	private void createNewObject() throws InstantiationException, IllegalAccessException {
		Object newObj = objectFactory.create();
		freeList.add(newObj);
	}

	/**
	 * Pre-creates free objects until the total reaches capacity. It does nothing if the pool
	 * already holds that many, and maxPoolSize is not checked here.
	 */
	public synchronized void ensureCapacity(int capacity) throws InstantiationException, IllegalAccessException {
		int objectCount = getObjectCount();
		for (int i = objectCount; i < capacity; i++) {
			createNewObject();
		}
	}

	public static final class ObjectList extends AbstractSequentialList {
		ObjectEntry start;
		int count;

		/**
		 * Pushes at the head. The entry's next link is overwritten, so an entry can belong to only
		 * one list at a time.
		 */
		public void add(ObjectEntry entry) {
			entry.next = start;
			start = entry;
			count++;
		}

		public boolean add(Object obj) {
			add(new ObjectEntry(obj));
			return true;
		}

		public boolean remove(Object actualObject) {
			return removeObject(actualObject) != null;
		}

		/**
		 * Scans linearly by identity. It returns the detached entry so it can be moved to another
		 * list without a new allocation.
		 */
		public ObjectEntry removeObject(Object actualObject) {
			ObjectEntry prev = null;
			for (ObjectEntry current = start; current != null; current = current.next) {
				if (current.getObject() == actualObject) {
					// Remove
					if (prev != null) {
						prev.next = current.next;
					}
					else {
						start = current.next;
					}
					count--;
					return current;
				}
				prev = current;
			}
			return null;
		}

		public ObjectEntry removeObject() {
			ObjectEntry freeObject = start;
			if (freeObject != null) {
				start = start.next;
				count--;
			}
			return freeObject;
		}

		public final boolean isEmpty() {
			return start == null;
		}

		public int size() {
			return count;
		}

		public ListIterator listIterator(int index) {
			return null;
		}

		static final class ObjectEntry {
			Object object;

			ObjectEntry next;

			public ObjectEntry(Object object) {
				this.object = object;
			}

			public Object getObject() {
				return object;
			}
		}

	}
}
