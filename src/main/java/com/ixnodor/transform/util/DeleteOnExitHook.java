/*
 * Collects paths during the run and deletes them at shutdown: the first add builds the single hook
 * and registers it with Shutdown, and run later removes directories with IOUtil.delDir and other
 * paths with File.delete.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.lang.Shutdown;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Deletes registered files and directories, in reverse order of registration,
 * when the application shuts down.
 */
public class DeleteOnExitHook implements Runnable {

    protected static Log log = LogFactory.getLog(DeleteOnExitHook.class);

    private static DeleteOnExitHook instance = null;

    /**
     * Synchronized so that concurrent first calls create and register only one hook.
     */
    private static synchronized DeleteOnExitHook hook() {
        if (instance == null) {
            instance = new DeleteOnExitHook();
            Shutdown.add(instance);
        }
        return instance;
    }

    /**
     * Insertion-ordered set, so a repeated path is kept once, at its first position.
     */
    private final LinkedHashSet files = new LinkedHashSet();

    private DeleteOnExitHook() {
    }

    public static void add(String file) {
        hook().files.add(file);
    }

    public void run() {
        ArrayList toBeDeleted = new ArrayList(files);
        // Reversed so that the most recently registered path is deleted first.
        Collections.reverse(toBeDeleted);
        for (Object aToBeDeleted : toBeDeleted) {
            String fileName = (String) aToBeDeleted;
            File file = new File(fileName);
            log.info("Deleting " + fileName);
            if (file.isDirectory()) {
                IOUtil.delDir(file);
            } else {
                file.delete();
            }
        }
    }

}
