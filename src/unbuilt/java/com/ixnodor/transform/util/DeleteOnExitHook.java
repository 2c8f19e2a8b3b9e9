/*
 * Deletes registered paths at shutdown: the first add creates the single instance and registers it
 * with Shutdown, and later adds append to its insertion-ordered set.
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
 * A shutdown hook that deletes the files added on this hook.
 * Files are deleted in LIFO (Last In First Out) order.
 * 
 */
public class DeleteOnExitHook implements Runnable {
    protected static Log log = LogFactory.getLog(DeleteOnExitHook.class);
    
    private static DeleteOnExitHook instance = null;
    private final LinkedHashSet files = new LinkedHashSet();
    
    /**
     * Synchronized so concurrent first calls create and register only one instance.
     */
    private synchronized static DeleteOnExitHook hook() {
        if (instance == null) {
            instance = new DeleteOnExitHook();
            Shutdown.add(instance);
        }
        return instance;
    }
    private DeleteOnExitHook() {
        //singleton
    }

    public static void add(String file) {
        hook().files.add(file);
    }
    public void run() {
        // Reversing a copy leaves the set intact; paths added as a, b, a are kept as a, b and
        // deleted b first, then a.
        ArrayList toBeDeleted = new ArrayList(files);
        Collections.reverse(toBeDeleted);
        for (int i = 0; i < toBeDeleted.size(); i++) {
            String fileName = (String) toBeDeleted.get(i);
            File file = new File(fileName);
            log.info("Deleting " + fileName);
            // Directories go through IOUtil.delDir, since File.delete removes only empty
            // directories.
            if (file.isDirectory()) {
                IOUtil.delDir(file);
            } else {
                file.delete();
            }
        }
    }
    
}
