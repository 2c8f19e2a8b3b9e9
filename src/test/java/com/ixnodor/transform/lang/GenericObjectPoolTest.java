/*
 * Checks how GenericObjectPool hands an object from one thread to another: a single object fills
 * the pool, a second thread blocks asking for another, and invalidating the held object must wake
 * that thread with a new object.
 */
package com.ixnodor.transform.lang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class GenericObjectPoolTest {

    /**
     * A full pool that waits without a time limit wakes its waiter when an object in use is
     * invalidated, and the waiter gets a new object in its place.
     */
    @Test
    public void invalidateWakesWaiter() throws Exception {
        final GenericObjectPool pool = new GenericObjectPool(new ObjectFactory() {
            public Object create() {
                return new Object();
            }
        });
        pool.setMaxPoolSize(1);
        pool.setExhaustPolicy(1);
        Object held = pool.getObjectFromPool();
        // A one-slot array lets the anonymous thread hand its result back, because the locals it
        // captures must be final.
        final Object[] got = new Object[1];
        Thread waiter = new Thread() {
            public void run() {
                try {
                    got[0] = pool.getObjectFromPool();
                } catch (Exception e) {
                }
            }
        };
        waiter.setDaemon(true);
        waiter.start();
        // Polling until the waiter is WAITING makes sure it is blocked inside the pool before
        // invalidation; otherwise it could take the new object without ever waiting.
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        pool.invalidateObject(held);
        // The timed join stops a lost wake-up from hanging the test, and the daemon flag lets the
        // JVM exit if the waiter never returns.
        waiter.join(5000);
        assertNotNull(got[0]);
        assertNotSame(held, got[0]);
    }
}
