package com.ixnodor.transform.lang;

import java.util.ArrayList;
import java.util.List;

/**
 * Shutdown object performs all shutdown actions declared by the application
 */

public class Shutdown extends Thread {

	private List runnables = new ArrayList();

	private static Shutdown instance;

	/**
	 * Runs the actions in registration order on the shutdown-hook thread.
	 */
	public void run() {
		for (int i = 0; i < runnables.size(); i++) {
			Runnable runnable = (Runnable)runnables.get(i);
			try {
				runnable.run();
			} catch (Throwable e) { // A failing action must not stop the remaining ones
			}
		}
	}

	public static synchronized void add(Runnable runnable) {
		init();
		instance.runnables.add(runnable);
	}

	/**
	 * Registers the hook only once, on the first add. Synchronized with add so no two instances
	 * are registered.
	 */
	synchronized static void init() {
		if (instance == null) {
			instance = new Shutdown();
			Runtime.getRuntime().addShutdownHook(instance);
		}
	}

}
