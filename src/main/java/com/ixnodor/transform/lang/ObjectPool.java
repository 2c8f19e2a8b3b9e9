/*
 * Declares a pool of factory-made objects: callers take one with getObjectFromPool and hand it
 * back with releaseObjectToPool, and the two counts report how many objects exist and how many are
 * free.
 */
package com.ixnodor.transform.lang;

/**
 * A pool of objects made by an ObjectFactory: taken with getObjectFromPool, given back with
 * releaseObjectToPool.
 */
public interface ObjectPool {

	Object getObjectFromPool() throws IllegalAccessException, InstantiationException;

	void releaseObjectToPool(Object object);

	/**
	 * A new object of the factory that the pool does not track.
	 */
	Object createObjectNoPool() throws IllegalAccessException, InstantiationException;

	/**
	 * Creates objects until the pool holds at least capacity.
	 */
	void ensureCapacity(int capacity) throws InstantiationException, IllegalAccessException;

	int getObjectCount();

	int getFreeObjectCount();
}
