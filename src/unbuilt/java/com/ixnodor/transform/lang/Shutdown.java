package com.ixnodor.transform.lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Add a runnable to be run at shutdown.
 * The added runnables will be run in order of addition. 
 *
 */
public class Shutdown extends Thread {

    private List runnables = new ArrayList();
    
    private static Shutdown instance;

    /**
     * Runs in order of addition. A runnable that throws is skipped so the rest still run.
     */
    public void run() {
        for (Iterator iterator = runnables.iterator(); iterator.hasNext();) {
            Runnable runnable = (Runnable) iterator.next();
            try {
                runnable.run();
            } catch (Throwable e) {}
        }
    }

    public synchronized static void add (Runnable runnable) {
        init ();
        instance.runnables.add(runnable);
    }
    
    /**
     * Registers the hook once, on the first add. Both methods lock the class, so only one instance
     * is made.
     */
    static synchronized void init () {
        if (instance == null) {
            instance = new Shutdown ();
            Runtime.getRuntime().addShutdownHook(instance);
        }
    }
}
