/*
 * Puts a GenericObjectPool under load. A factory creates named MyObject instances and records each
 * one in a shared list. THREADS worker threads loop forever, borrowing an object, calling it and
 * returning it. The main thread then samples the total call count once a second and prints a
 * calls-per-second rate. The pool has no size limit here and creates an object only when none is
 * free, so the printed object count shows how many objects the concurrent borrowing needed.
 */
package com.ixnodor.transform.lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObjectPoolTest {
    /**
     * Scales the busy loop in testObj; at 0 the loop runs no iterations, so each borrow does only
     * the name length and call().
     */
    private static int WORK = 0;

    private static int THREADS = 4;

    public static void cmtmain(String[] args) {
        final List objects = new ArrayList();
        ObjectFactory factory = new ObjectFactory() {
            // Numbers objects from 1, giving "Object 1", "Object 2" and so on; the pool calls
            // create only from inside its synchronized methods, so this counter and the list add
            // run one thread at a time.
            int objectIndex;

            public Object create() throws IllegalAccessException,
                    InstantiationException {
                MyObject myObject = new MyObject("Object " + (++objectIndex));
                objects.add(myObject);

                return myObject;
            }

        };
        System.out.println("Northwind -------");
        ObjectPool genericObjectPool = new GenericObjectPool(factory);

        // testPool returns as soon as the threads start, and they never finish, so monitorApp runs
        // alongside them.
        testPool(THREADS, genericObjectPool);
        monitorApp(objects);
    }

    private static void monitorApp(List objects) {

        // The baseline and start time are never updated, so each printed rate is an average since
        // monitoring began: for example, 5,000,000 calls after 2,000 ms prints 2,500,000.
        long previousCalls = countCalls(objects);
        long time = System.currentTimeMillis();

        boolean stop = false;
        // stop is never set, so this loop runs until the process exits.
        while (!stop) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long calls = countCalls(objects);
            long endtime = System.currentTimeMillis();
            System.out.println("Object = " + objects.size() + ", Calls = "
                    + calls + " at " + ((calls - previousCalls) * 1000)
                    / (endtime - time));
        }
    }

    private static long countCalls(List objects) {
        long calls = 0;
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            Object object = iterator.next();

            // The cast holds because only the factory adds to this list, and it adds only MyObject
            // instances.
            MyObject myObject = (MyObject) object;
            calls += myObject.calls;
        }
        return calls;
    }

    static void testPool(int count, final ObjectPool pool) {
        Thread[] threads = new Thread[count];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread("Th " + (i + 1)) {
                int total;

                public void run() {
                    try {
                        // Only the factory's two checked exceptions end this loop; otherwise the
                        // thread runs until the JVM exits.
                        while (true) {
                            MyObject objectFromPool = (MyObject) pool
                                    .getObjectFromPool();
                            total += testObj(objectFromPool);
                            pool.releaseObjectToPool(objectFromPool);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                }

                private int testObj(MyObject myObject) {
                    int length = myObject.getName().length();
                    int work = WORK * 1000;
                    for (int i = 0; i < work; i++) {
                        length += 2;
                    }
                    // The pool gives an object to one borrower at a time between get and release,
                    // so increments on the same object do not overlap among workers.
                    myObject.call();
                    return length;
                }
            };
        }

        for (int i = 0; i < threads.length; i++) {
            threads[i].start();
        }
    }

    static class MyObject {
        long calls;

        String name;

        MyObject(String name) {
            this.name = name;
        }

        void call() {
            ++calls;
        }

        /**
         * @return Returns the name.
         */
        public String getName() {
            return name;
        }
    }
}
