/*
 * Measures pool throughput by starting a fixed number of threads that loop forever, each borrowing
 * an object from a GenericObjectPool, calling it once and releasing it. The factory records every
 * object it creates in a shared list, and the main thread then wakes each second to print the
 * object count, the total calls summed over that list and a call rate.
 */
package com.ixnodor.transform.lang;

import java.util.ArrayList;
import java.util.List;

public class ObjectPoolTest {
	private static int WORK = 0;
	private static int THREADS = 4;
	public static void cmtmain(String[] args) {
		final List objects = new ArrayList();

		ObjectFactory factory = new ObjectFactory() {
			int objectIndex;

			public Object create()
					throws IllegalAccessException, InstantiationException {
				// Pre-increment numbers objects from 1, and listing each one lets countCalls sum
				// calls without going through the pool.
				MyObject myObject = new MyObject("Object " + ++objectIndex);
				objects.add(myObject);
				return myObject;
			}

		};

		System.out.println("Harbor -------");

		ObjectPool genericObjectPool = new GenericObjectPool(factory);
		testPool(THREADS, genericObjectPool);
		monitorApp(objects);

	}

	private static void monitorApp(final List objects) {
		// previousCalls and time are set only here, so the printed rate is the average since
		// monitoring began: 5000 calls after 2000 ms prints 2500.
		long previousCalls = countCalls(objects);
		long time = System.currentTimeMillis();
		while (true) {
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			long calls = countCalls(objects);
			long endtime = System.currentTimeMillis();
			System.out.println("Object = " + objects.size() + ", Calls = "
					+ calls + " at " + ((calls - previousCalls) * 1000 / (endtime - time)));
		}
	}

	private static long countCalls(List objects) {
		long calls = 0;
		for (int i = 0; i < objects.size(); i++) {
			MyObject myObject = (MyObject)objects.get(i);
			calls += myObject.calls;
		}
		return calls;
	}

	static void testPool(int count, final ObjectPool pool) {
		Thread[] threads = new Thread[count];
		for (int i = 0; i < count; i++) {
			threads[i] = new Thread("Th " + (i + 1)) {
				int total;
				public void run() {
					try {
						while (true) {
							// The pool's default size limit is Integer.MAX_VALUE, so a new object
							// is created only when none is free, keeping the object count at or
							// below THREADS.
							MyObject objectFromPool = (MyObject)pool.getObjectFromPool();
							total += testObj(objectFromPool);
							pool.releaseObjectToPool(objectFromPool);
						}
					}
					catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					catch (InstantiationException e) {
						e.printStackTrace();
					}
				}

				private int testObj(MyObject myObject) {
					int length = myObject.getName().length();
					// With WORK at 0 this loop is skipped, so each borrow does only the name
					// length and one call().
					for (int i = 0; i < ObjectPoolTest.WORK * 1000; i++) {
						length += 2;
					}
					myObject.call();
					return length;
				}
			};
		}

		for (int i = 0; i < threads.length; i++) {
			Thread thread = threads[i];
			thread.start();
		}
	}

	static class MyObject {
		long calls;
		String name;
		MyObject(String name) {
			this.name = name;
		}

		void call() {
			calls++;
		}

		public String getName() {
			return name;
		}
	}
}
